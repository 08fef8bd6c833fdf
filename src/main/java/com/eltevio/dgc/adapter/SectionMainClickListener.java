/*
 * Opens SectionMainActivity for the channel a row was bound to. It passes a "from" marker, the
 * channel's id as "kind_id" (its kind_id when id is null) and the PindaoInfo itself as "data",
 * built from the merged values the adapter wrote into the entry.
 */
package com.eltevio.dgc.adapter;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.entity.PindaoInfo;

/**
 * 进入频道页面
 */
class SectionMainClickListener implements View.OnClickListener {
    final SectionChannelAdapter adapter;
    final PindaoInfo pindaoInfo;

    SectionMainClickListener(SectionChannelAdapter adapter,PindaoInfo pindaoInfo){
        this.adapter = adapter;
        this.pindaoInfo = pindaoInfo;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("from", "_section_fragment");
        intent.putExtra("kind_id", pindaoInfo.getId() == null ? pindaoInfo.getKind_id() : pindaoInfo.getId());

        intent.putExtra("data", pindaoInfo);
        intent.setClass(adapter.context, SectionMainActivity.class);
        adapter.context.startActivity(intent);
    }
}
