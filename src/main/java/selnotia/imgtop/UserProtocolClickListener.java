/*
 * Click handler that opens a system tips dialog built from the held activity, showing the user
 * protocol tip text and title from string resources.
 */
package selnotia.imgtop;

import android.view.View;

import selnotia.widget.SystemTipsDialog;

class UserProtocolClickListener implements View.OnClickListener {
    final HuashuoSettingActivity activity;
	UserProtocolClickListener(HuashuoSettingActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
        SystemTipsDialog.create(activity).showSystemTips(activity.getString(R.string.huashuo_user_protocol_tips),"0",activity.getString(R.string.huashuo_user_protocol));
	}
}
