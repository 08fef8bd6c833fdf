package com.eltevio.dgc.adapter;

import android.view.View;

class RemoveItemClickListener implements View.OnClickListener {
    final PicSelectAdapter adapter;
    final int position;

    RemoveItemClickListener(PicSelectAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        this.adapter.items.remove(this.position);
        this.adapter.notifyDataSetChanged();
    }
}
