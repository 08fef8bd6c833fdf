/*
 * Opens the settings activity with user_start set to true, using MeFragment's activity as context
 * and starting it through the fragment.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;

import selnotia.imgtop.HuashuoSettingActivity;

class SettingClickListener implements View.OnClickListener {

    final MeFragment host;

    SettingClickListener(MeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(host.getActivity(), HuashuoSettingActivity.class);
        intent.putExtra("user_start", true);
        host.startActivity(intent);//HuashuoSettingActivity
    }
}
