/*
 * A long press on the settings entry starts an update check against the version number stored in
 * AppPrefs.
 */
package com.eltevio.dgc.fragment;

import android.view.View;

import com.eltevio.dgc.util.prefs.AppPrefs;

import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.widget.UpdateChecker;

/**
 * 长按“设置”：马上检查新版本
 */
class SettingLongClickListener implements View.OnLongClickListener {

    final MeFragment host;

    SettingLongClickListener(MeFragment host) {
        this.host = host;
    }

    @Override
    public boolean onLongClick(View v) {
        UpdateChecker checker = new UpdateChecker(new HttpAsyncClient(new LocalDb(host.getActivity())));
        // The stored version must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException.
        checker.checkUpdate(Integer.parseInt(AppPrefs.getInstance().getIbgVer()));
        // Returning true consumes the long press so no ordinary click follows it.
        return true;
    }
}
