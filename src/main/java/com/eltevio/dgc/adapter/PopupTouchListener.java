/*
 * Closes the adapter's shared popup when a touch lands outside it, clearing the field so the next
 * click on the more button opens a fresh popup.
 */
package com.eltevio.dgc.adapter;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
    final HotPostsAdapter owner;

    PopupTouchListener(HotPostsAdapter hotPostsAdapter) {
        this.owner = hotPostsAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            owner.popupWindow.dismiss();
            owner.popupWindow = null;
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
