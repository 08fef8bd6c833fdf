/*
 * Opens the user's own personal page, passing the stored udid as user_id, or opens login instead
 * when no user name is stored.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.util.prefs.AppPrefs;

import selnotia.basic.UserLoginActivity;

/**
 * “我的主页”：已登录时打开自己的个人主页，未登录时去登录
 */
class PersonalClickListener implements View.OnClickListener {

    final MeFragment host;

    PersonalClickListener(MeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(AppPrefs.getInstance().getUserName())) {
            host.startActivity(new Intent(host.getActivity(), UserLoginActivity.class));
            // Because of the early return, only logged-in users reach the personal page.
            return;
        }
        Intent intent = new Intent(host.getActivity(), PersonalMainActivity.class);
        // The page receives the udid under the key user_id, not udid.
        intent.putExtra("user_id", AppPrefs.getInstance().getUdid());
        host.startActivity(intent);
    }
}
