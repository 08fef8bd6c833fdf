/*
 * Routes a choice in the post long-press menu and closes the menu first. Index 0 opens the post
 * view the same way a row tap does. Index 1 sends a collect (action 0, empty reason). Any other
 * index opens the report-reason dialog for that position.
 */
package com.eltevio.dgc.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.lbbs.LbbsPostViewActivity;

class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final HotPostsSimpleAdapter owner;
	final HotPostsSimpleAdapter.PostLongClickListener listener;
	final AlertDialog dialog;

	PopupItemClickListener(HotPostsSimpleAdapter owner, HotPostsSimpleAdapter.PostLongClickListener listener, AlertDialog dialog) {
		this.owner = owner;
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		if(position == 0){
			Intent intent = new Intent();
			intent.setClass(owner.context,LbbsPostViewActivity.class );
			intent.putExtra("page", "hotInfo_page");
			intent.putExtra("hotInfo", listener.post);
			owner.context.startActivity(intent);
		}else if(position == 1){
			owner.postAction(listener.position,0,"");
		}else{
			owner.showReportDialog(listener.position);
		}
	}
}
