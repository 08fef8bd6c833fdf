/*
 * Click handler kept apart from MeFragment that opens MoreInfoWebViewActivity from the host
 * fragment, so the fragment must be attached when the click arrives.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.MoreInfoWebViewActivity;

/**
 * “关于话说”：服务器上的介绍页
 */
class AboutClickListener implements View.OnClickListener {

    final MeFragment host;

    AboutClickListener(MeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.startActivity(new Intent(host.getActivity(), MoreInfoWebViewActivity.class));
    }
}
