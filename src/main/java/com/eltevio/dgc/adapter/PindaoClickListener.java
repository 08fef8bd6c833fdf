/*
 * Opens SectionMainActivity for the section at the stored position. It reads owner.items when
 * clicked, so the list's contents at click time decide which section opens.
 */
package com.eltevio.dgc.adapter;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.entity.PindaoInfo;

class PindaoClickListener implements View.OnClickListener {
	final SubPindaoAdapter owner;
	final int position;
	
	PindaoClickListener(SubPindaoAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		PindaoInfo item = owner.items.get(position);
		Intent intent = new Intent();
		intent.setClass(owner.context, SectionMainActivity.class);
		// The section id, a fixed page tag and the whole item are all passed as extras.
		intent.putExtra("kind_id",item.getId());
		intent.putExtra("page", "public_section");
		intent.putExtra("from_section_fragment", item);
		owner.context.startActivity(intent);
	}

}
