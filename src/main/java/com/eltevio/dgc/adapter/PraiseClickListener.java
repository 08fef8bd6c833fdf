/*
 * Forwards a tap on a row's praise area to the PraiseHelper built for that row's post in the last
 * bind.
 */
package com.eltevio.dgc.adapter;

import android.view.View;

import com.eltevio.dgc.actions.PraiseHelper;

class PraiseClickListener implements View.OnClickListener {
	final HotPostsSimpleAdapter owner;
	final PraiseHelper praiseHelper;

	PraiseClickListener(HotPostsSimpleAdapter owner, PraiseHelper praiseHelper) {
		this.owner = owner;
		this.praiseHelper = praiseHelper;
	}

	@Override
	public void onClick(View v) {
		praiseHelper.togglePraise();
	}
}
