/*
 * Opens the map screen for the post's location. The address, longitude and latitude from postInfo
 * are passed as extras.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.BaiduMapOverlayActivity;

class MapClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    MapClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		 Intent intent = new Intent();
		 // postInfo must be set before a click; a null postInfo throws here.
		 intent.putExtra("loc_addr", activity.postInfo.locAddr);
		 intent.putExtra("gps_lng", activity.postInfo.longitude);
		 intent.putExtra("gps_lat", activity.postInfo.latitude);
		intent.setClass(activity, BaiduMapOverlayActivity.class);
		activity.startActivity(intent);
	}
}
