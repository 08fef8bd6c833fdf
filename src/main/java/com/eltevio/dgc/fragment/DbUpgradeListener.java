/*
 * Logs the old and new schema versions alongside the stored app version when DbManager reports a
 * database upgrade for HomeFragment, and migrates nothing itself.
 */
package com.eltevio.dgc.fragment;

import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.db.DbManager;
import com.ixmerel.tools.util.DebugLog;

class DbUpgradeListener implements DbManager.UpgradeListener {

    final HomeFragment host;

    DbUpgradeListener(HomeFragment host) {
        this.host = host;
    }

    @Override
    public void onUpgrade(DbManager db, int oldVer, int newVer) {
        DebugLog.debug("-->--> oldVer:" + oldVer + "newVer:" + newVer + "ver:" + AppPrefs.getInstance().getIbgVer());
    }
}
