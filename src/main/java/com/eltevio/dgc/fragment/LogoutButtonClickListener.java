/*
 * Handles the bottom button of the Me page: it opens login when no user name is stored, otherwise
 * it lets the host fragment show its logout confirmation.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.eltevio.dgc.util.prefs.AppPrefs;

import selnotia.basic.UserLoginActivity;

/**
 * 底部的按钮：已登录时确认后退出登录，未登录时去登录
 */
class LogoutButtonClickListener implements View.OnClickListener {

    final MeFragment host;

    LogoutButtonClickListener(MeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(AppPrefs.getInstance().getUserName())) {
            host.startActivity(new Intent(host.getActivity(), UserLoginActivity.class));
        } else {
            // This tap never clears the stored user itself; that is left to the host's dialog.
            host.showLogoutDialog();
        }
    }
}
