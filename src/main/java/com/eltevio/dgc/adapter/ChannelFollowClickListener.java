/*
 * Captures one row's PindaoInfo and its follow views when the row is bound. On click it logs the
 * current user name and passes the captured values to ChannelAdapter.toggleFollow, which does the
 * network check, the list and database update, and the view changes.
 */
package com.eltevio.dgc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.util.DebugLog;

class ChannelFollowClickListener implements View.OnClickListener {
	final PindaoInfo info;
	final ImageView icon;
	final TextView nameText;
	final View view;
	final ChannelAdapter adapter;

	ChannelFollowClickListener(ChannelAdapter adapter, PindaoInfo info, ImageView icon, TextView nameText, View view) {
		this.adapter = adapter;
		this.info = info;
		this.icon = icon;
		this.nameText = nameText;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		DebugLog.debug(AppPrefs.getInstance().getUserName() + ":name:");

		adapter.toggleFollow(info, icon, nameText, view);
	}
}
