/*
 * Deletes the item at the position captured when the listener was made from the adapter's items,
 * then rebinds so the remaining rows shift up.
 */
package com.eltevio.dgc.adapter;

import android.view.View;

class RemoveItemClickListener implements View.OnClickListener {
    final PicSelectAdapter adapter;
    final int position;

    RemoveItemClickListener(PicSelectAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.adapter.items.remove(this.position);
        this.adapter.notifyDataSetChanged();
    }
}
