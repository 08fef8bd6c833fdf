/*
 * Closes the link menu on any touch it receives. It returns false so the touch still goes on to
 * normal handling.
 */
package com.eltevio.dgc.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点在菜单的列表以外时关掉菜单
 */
class SuperLinkPopupTouchListener implements View.OnTouchListener {

    final SuperLinkFragment fragment;

    SuperLinkPopupTouchListener(SuperLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.dismissPopup();
        return false;
    }
}
