/*
 * Click handler for the audio cache row that asks the settings activity to show its
 * clear-audio-cache dialog.
 */
package selnotia.imgtop;

import android.view.View;

class ClearAudioCacheAreaListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;
	ClearAudioCacheAreaListener(HuashuoSettingActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
        activity.showClearAudioCacheDialog();
	}
}
