/*
 * Toggles HomeFragment's popup. A tap hides it if it is showing; otherwise it swaps the arrow
 * background, reveals the hint view and shows the popup.
 */
package com.eltevio.dgc.fragment;

import android.view.View;

import selnotia.imgtop.R;

class PullDownClickListener implements View.OnClickListener {

    final HomeFragment host;

    PullDownClickListener(HomeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.isPopupShowing()) {
            host.dismissPopup();
        } else {
            host.navJtIcon.setBackgroundResource(R.drawable.home_tab_pop_jt_);
            host.popHint.setVisibility(View.VISIBLE);
            host.showPopup();
        }
    }
}
