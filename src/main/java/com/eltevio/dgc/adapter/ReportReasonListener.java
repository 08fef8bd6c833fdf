/*
 * Turns a chosen report reason into a report request. which indexes the same array shown in the
 * dialog, so reasons[which] is the text the user picked.
 */
package com.eltevio.dgc.adapter;

import android.content.DialogInterface;

class ReportReasonListener implements android.content.DialogInterface.OnClickListener {
	final HotPostsSimpleAdapter owner;
	final int position;
	final String[] reasons;

	ReportReasonListener(HotPostsSimpleAdapter owner, int position, String[] reasons) {
		this.owner = owner;
		this.position = position;
		this.reasons = reasons;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Action 1 means report, which postAction skips if the post is already flagged as
		// reported.
		owner.postAction(position,1,reasons[which]);
	}
}
