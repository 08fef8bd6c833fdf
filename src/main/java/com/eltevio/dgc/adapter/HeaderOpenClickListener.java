/*
 * Opens PublicSectionActivity from the adapter's header view and passes the adapter's current
 * channel list as the "pin_dao_list" extra, so the new screen gets the same list the adapter is
 * showing.
 */
package com.eltevio.dgc.adapter;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.PublicSectionActivity;

import java.io.Serializable;

/**
 * 打开公共部落
 */
class HeaderOpenClickListener implements View.OnClickListener {
    final SectionChannelAdapter adapter;

    HeaderOpenClickListener(SectionChannelAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        // NEW_TASK lets startActivity succeed even when the adapter's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(adapter.context, PublicSectionActivity.class);
        intent.putExtra("pin_dao_list",(Serializable)adapter.pindaoList);
        adapter.context.startActivity(intent);
    }
}
