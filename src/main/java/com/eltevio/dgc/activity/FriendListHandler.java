/*
 * Handler that holds its FriendListActivity and adds no message handling of its own.
 */
package com.eltevio.dgc.activity;

import android.os.Handler;

/**
 * 聊天界面的 Handler
 */
class FriendListHandler extends Handler {
    final FriendListActivity activity;

    FriendListHandler(FriendListActivity activity) {
        this.activity = activity;
    }
}
