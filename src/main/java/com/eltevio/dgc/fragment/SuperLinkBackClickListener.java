/*
 * Forwards a tap on the title bar's back button to the fragment, which goes back in its web view's
 * history when it can.
 */
package com.eltevio.dgc.fragment;

import android.view.View;

/**
 * 超链标题栏的返回：在网页里后退
 */
class SuperLinkBackClickListener implements View.OnClickListener {

    final SuperLinkFragment fragment;

    SuperLinkBackClickListener(SuperLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.goBackIfPossible();
    }
}
