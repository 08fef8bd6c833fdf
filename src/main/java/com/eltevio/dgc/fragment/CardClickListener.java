/*
 * Opens the user's shop list screen by class name with the stored udid and user_start set, or
 * shows a short toast when no activity of that name exists in the app.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.eltevio.dgc.util.prefs.AppPrefs;

/**
 * “常去的店”：我的店铺列表（selnotia.basic.UserShopActivity，extras udid、user_start）；
 * 该页面还没有加入应用时提示暂未开放
 */
class CardClickListener implements View.OnClickListener {

    final MeFragment host;

    CardClickListener(MeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent().setClassName(host.getActivity(), "selnotia.basic.UserShopActivity");
        intent.putExtra("udid", AppPrefs.getInstance().getUdid());
        intent.putExtra("user_start", true);
        // resolveActivity returns null when nothing matches the explicit class name, so this check
        // keeps startActivity from throwing ActivityNotFoundException.
        if (host.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
            host.startActivity(intent);
        } else {
            Toast.makeText(host.getActivity(), "常去的店暂未开放", Toast.LENGTH_SHORT).show();
        }
    }
}
