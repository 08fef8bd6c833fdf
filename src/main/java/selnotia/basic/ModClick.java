/*
 * The same button works in two phases. The first click copies the saved GPS position into
 * newLng/newLat, moves the shop marker there and relabels the button. The second click, with
 * correcting set, submits if the user is logged in.
 */
package selnotia.basic;

import android.view.View;
import android.widget.Toast;

// “纠错”：以我现在的位置作为商家的位置，再点“保存”提交
class ModClick implements View.OnClickListener {
	final ShopMapActivity activity;

	ModClick(ShopMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.correcting) {
			activity.submitIfLoggedIn();
			return;
		}
		String lng = activity.prefs.getValue("gps_lng");
		String lat = activity.prefs.getValue("gps_lat");
		// With no stored position there is nothing to move to, so correcting stays false and the
		// button keeps its label.
		if (lng == null || lat == null) {
			Toast.makeText(activity, "还没有您的位置，无法纠错", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.newLng = Double.parseDouble(lng);
		activity.newLat = Double.parseDouble(lat);
		activity.updateLocation(activity.newLng, activity.newLat);
		activity.correcting = true;
		activity.modButton.setText("保存");
		Toast.makeText(activity, "将以您现在的位置作为商家的位置，点“保存”提交", Toast.LENGTH_SHORT).show();
	}
}
