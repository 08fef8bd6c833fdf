/*
 * Opens SectionSearchActivity when the title bar is clicked and hands it the fragment's shared
 * channel list; request code 0 makes the fragment reload that list from the database on return.
 */
package com.eltevio.dgc.fragment.channel;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.SectionSearchActivity;

import java.io.Serializable;

class PindaoSearchClickListener implements View.OnClickListener {
  final PindaoListFragment fragment;

  PindaoSearchClickListener(PindaoListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent();
    intent.setClass(fragment.getHostContext(),SectionSearchActivity.class);
    intent.putExtra("pin_dao_list", (Serializable) PindaoListFragment.pinDaoList);
    fragment.startActivityForResult(intent,0);
  }
}
