/*
 * Opens a per-user database at version 1, named from the udid; for example, udid 42 gives
 * user_42.db.
 */
package com.eltevio.dgc.util;

import android.content.Context;

import com.ixmerel.tools.db.DbManager;

/**
 * 每个用户自己的数据库（按 udid 命名），存放他关注的频道等
 */
public class DbProvider {

    public static DbManager getUserDb(Context context, String udid) {
        return DbManager.create(context, "user_" + udid + ".db", 1, null);
    }
}
