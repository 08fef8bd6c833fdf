/*
 * Forwards a tap to PicPostActivity.onImagesClick with the adapter's whole item list; when the
 * adapter's context is any other type the tap does nothing.
 */
package com.eltevio.dgc.adapter;

import android.view.View;

import com.eltevio.dgc.activity.PicPostActivity;

class PicPostImageClickListener implements View.OnClickListener {
    final PicSelectAdapter adapter;

    PicPostImageClickListener(PicSelectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.context instanceof PicPostActivity) {
            ((PicPostActivity) this.adapter.context).onImagesClick(this.adapter.items);
        }
    }
}
