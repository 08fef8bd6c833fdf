/*
 * Consumes taps on the Me page's background so they do nothing; the empty handler is the whole
 * point.
 */
package com.eltevio.dgc.fragment;

import android.view.View;

/**
 * “我”页面的空白处：接住点击，不让它落到下面的页面上
 */
class RootClickListener implements View.OnClickListener {

    final MeFragment host;

    RootClickListener(MeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
    }
}
