/*
 * Click handler that forwards every click to the held settings activity's onShareClick.
 */
package selnotia.imgtop;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final HuashuoSettingActivity activity;
    ShareClickListener(HuashuoSettingActivity activity){
        this.activity = activity;
    }
	@Override
	public void onClick(View v) {
		activity.onShareClick();
	}

}
