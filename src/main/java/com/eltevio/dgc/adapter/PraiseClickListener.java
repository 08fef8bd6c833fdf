package com.eltevio.dgc.adapter;

import android.view.View;

class PraiseClickListener implements View.OnClickListener {
	final com.eltevio.dgc.adapter.HotPostsAdapter2 owner;
	final com.eltevio.dgc.actions.PraiseHelper praiseHelper;

	PraiseClickListener(com.eltevio.dgc.adapter.HotPostsAdapter2 owner, com.eltevio.dgc.actions.PraiseHelper praiseHelper) {
		this.owner = owner;
		this.praiseHelper = praiseHelper;
	}

	@Override
	public void onClick(View v) {
		praiseHelper.togglePraise();
	}
}
