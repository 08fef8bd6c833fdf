/*
 * Click handler that forwards every click on its view to the held settings activity's
 * openMoreInfo.
 */
package selnotia.imgtop;

import android.view.View;

class MoreInfoClickListener implements View.OnClickListener {
    final HuashuoSettingActivity activity;

    MoreInfoClickListener(HuashuoSettingActivity activity){
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
        activity.openMoreInfo();
	}//onClick

}//class
