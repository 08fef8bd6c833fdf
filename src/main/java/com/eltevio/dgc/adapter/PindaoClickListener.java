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
		PindaoInfo item2 = (PindaoInfo) owner.items.get(position);
		Intent intent2 = new Intent();
		intent2.setClass(owner.context, SectionMainActivity.class);
		intent2.putExtra("kind_id",item2.getId());
		intent2.putExtra("page", "public_section");
		intent2.putExtra("from_section_fragment", item2);
		owner.context.startActivity(intent2);
	}

}
