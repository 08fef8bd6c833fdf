/*
 * Long-click handler that reads version, app kind, UDID and network status from AppPrefs, joins
 * them into one multi-line message and shows it in a dialog with a single confirm button.
 */
package com.eltevio.dgc.fragment;

import android.app.AlertDialog;
import android.view.View;

import com.eltevio.dgc.util.prefs.AppPrefs;

/**
 * 长按“关于话说”：显示版本和本机的标识，便于反馈问题
 */
class AboutLongClickListener implements View.OnLongClickListener {

    final MeFragment host;

    AboutLongClickListener(MeFragment host) {
        this.host = host;
    }

    @Override
    public boolean onLongClick(View v) {
        AppPrefs prefs = AppPrefs.getInstance();
        String info = "版本：" + prefs.getIbgVer() + "\n应用：" + prefs.getIbgKind()
                + "\nUDID：" + prefs.getUdid() + "\n网络：" + prefs.getNetStatus();
        new AlertDialog.Builder(host.getActivity()).setTitle("关于话说").setMessage(info)
                .setPositiveButton("确定", null).show();
        // Returning true consumes the long press, so no normal click is delivered after it.
        return true;
    }
}
