/*
 * Opens the login screen from the create-channel page's not-logged-in hint, using the fragment's
 * host context.
 */
package com.eltevio.dgc.fragment.channel;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

/**
 * 未登录时的提示：打开登录界面
 */
class LoginClickListener implements View.OnClickListener {
    final CreateChannelFragment fragment;

    LoginClickListener(CreateChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getHostContext(), UserLoginActivity.class));
    }
}
