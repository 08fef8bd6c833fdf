/*
 * Opens the tapped channel in SectionMainActivity, passing the PindaoInfo item and its id. Request
 * code 0 makes PindaoListFragment reload the channel list from the local database when that
 * activity returns.
 */
package com.eltevio.dgc.fragment.channel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.entity.PindaoInfo;

class PindaoItemClickListener implements android.widget.AdapterView.OnItemClickListener {
  final PindaoListFragment fragment;

  PindaoItemClickListener(PindaoListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The adapter item at this position must be a PindaoInfo, or the cast throws.
    PindaoInfo info = (PindaoInfo) parent.getAdapter().getItem(position);
    Intent intent = new Intent();
    intent.putExtra("from","_section_fragment");
    intent.putExtra("kind_id",info.getId());
    intent.putExtra("data",info);
    intent.setClass(fragment.getHostContext(), SectionMainActivity.class);
    fragment.startActivityForResult(intent,0);
  }
}
