/*
 * Click handler that starts PersonalMainActivity from the held settings activity, using an
 * explicit intent with no extras.
 */
package selnotia.imgtop;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.PersonalMainActivity;

class OpenPersonalMainListener implements View.OnClickListener {
    final HuashuoSettingActivity activity;
    OpenPersonalMainListener(HuashuoSettingActivity activity){
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		Intent main = new Intent(activity,PersonalMainActivity.class);
		activity.startActivity(main);
	}

}
