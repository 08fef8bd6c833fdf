/*
 * Sends a tap on the profile header to the user info screen when a user name is stored, and to the
 * login screen otherwise.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.eltevio.dgc.util.prefs.AppPrefs;

import selnotia.basic.UserInfoActivity;
import selnotia.basic.UserLoginActivity;

/**
 * 顶部的个人信息：已登录时修改个人资料和密码，未登录时去登录
 */
class InfoClickListener implements View.OnClickListener {

    final MeFragment host;

    InfoClickListener(MeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Logged in means a user name in AppPrefs that is neither null nor empty.
        boolean loggedIn = !TextUtils.isEmpty(AppPrefs.getInstance().getUserName());
        host.startActivity(new Intent(host.getActivity(), loggedIn ? UserInfoActivity.class : UserLoginActivity.class));
    }
}
