package selnotia.imgtop;

import android.view.View;

class ClearAudioCacheClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;
	ClearAudioCacheClickListener(HuashuoSettingActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
        activity.showClearAudioCacheDialog();
	}
}
