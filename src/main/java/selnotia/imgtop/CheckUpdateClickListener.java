/*
 * Click handler that forwards every click on its view to the held settings activity's
 * checkForUpdate.
 */
package selnotia.imgtop;

import android.view.View;

class CheckUpdateClickListener implements View.OnClickListener {
    final HuashuoSettingActivity activity;

    CheckUpdateClickListener(HuashuoSettingActivity activity){
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
        activity.checkForUpdate();
	}//onClick

}//class
