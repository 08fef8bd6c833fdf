/*
 * Opens the position picker, seeded with the list page's current longitude and latitude as the
 * gps_lng and gps_lat extras.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

// 点位置一栏：到“选择所在位置”设置我的位置，回来时 onActivityResult(1) 显示
class GpsInfoClick implements View.OnClickListener {
	final ShopListActivity activity;

	GpsInfoClick(ShopListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SetMyPosActivity.class);
		intent.putExtra("gps_lng", activity.lng);
		intent.putExtra("gps_lat", activity.lat);
		// onActivityResult has to match request code 1 to pick up the chosen position.
		activity.startActivityForResult(intent, 1);
	}
}
