/*
 * Forwards a tap to PicPostActivity.onImageClick with the adapter's item list and the position
 * captured when the listener was created; taps do nothing unless the adapter's context is a
 * PicPostActivity.
 */
package com.eltevio.dgc.adapter;

import android.view.View;

import com.eltevio.dgc.activity.PicPostActivity;

class PicPostPositionClickListener implements View.OnClickListener {
    final PicSelectAdapter adapter;
    final int position;

    PicPostPositionClickListener(PicSelectAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.context instanceof PicPostActivity) {
            ((PicPostActivity) this.adapter.context).onImageClick(this.adapter.items, this.position);
        }
    }
}
