package com.eltevio.dgc.adapter;

import android.content.DialogInterface;

class ReportReasonListener implements android.content.DialogInterface.OnClickListener {
	final com.eltevio.dgc.adapter.HotPostsAdapter2 owner;
	final int position;
	final String[] reasons;

	ReportReasonListener(com.eltevio.dgc.adapter.HotPostsAdapter2 owner, int position, String[] reasons) {
		this.owner = owner;
		this.position = position;
		this.reasons = reasons;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.postAction(position,1,reasons[which]);
	}
}
