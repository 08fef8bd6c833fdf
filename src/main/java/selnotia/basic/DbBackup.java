/*
 * Copies the plan database file, named by DataStore.DB_NAME, between the app's database path and a
 * db_backup directory that AppStorage finds. backup copies out to that directory and recover
 * copies back.
 */
package selnotia.basic;

import android.content.Context;

import com.eltevio.dgc.MainApplication;

import selnotia.db.DataStore;
import selnotia.util.AppStorage;

/**
 * 日程库的备份和恢复：把库文件复制到应用存储的 db_backup 目录，或从那里复制回来。
 */
class DbBackup {

    /**
     * Returns false without copying when no backup directory is found. Otherwise the result of the
     * copy is returned.
     */
    static boolean backup() {
        Context context = MainApplication.getContext();
        String dir = AppStorage.findDistrictFile(context, "db_backup");
        return dir != null && AppStorage.copyFileByPath(
                context.getDatabasePath(DataStore.DB_NAME).getPath(), dir + "/" + DataStore.DB_NAME);
    }

    static boolean recover() {
        Context context = MainApplication.getContext();
        String dir = AppStorage.findDistrictFile(context, "db_backup");
        return dir != null && AppStorage.copyFileByPath(
                dir + "/" + DataStore.DB_NAME, context.getDatabasePath(DataStore.DB_NAME).getPath());
    }
}
