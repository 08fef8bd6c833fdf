/*
 * Routes a tap on the avatar: with no stored user name it opens the login screen, otherwise it
 * asks the host fragment to start picking a photo.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.eltevio.dgc.util.prefs.AppPrefs;

import selnotia.basic.UserLoginActivity;

/**
 * 头像：已登录时选一张照片换头像，未登录时去登录
 */
class HeadImageClickListener implements View.OnClickListener {

    final MeFragment host;

    HeadImageClickListener(MeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty treats both a null and an empty user name as logged out.
        if (TextUtils.isEmpty(AppPrefs.getInstance().getUserName())) {
            host.startActivity(new Intent(host.getActivity(), UserLoginActivity.class));
        } else {
            host.startPhotoPicker();
        }
    }
}
