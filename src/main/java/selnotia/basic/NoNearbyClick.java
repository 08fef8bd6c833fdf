/*
 * When no nearby shop is found, opens the map search page with the list's current keywords passed
 * as the keyword extra.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

// “附近没有商家”：到地图上按同样的关键字搜索
class NoNearbyClick implements View.OnClickListener {
	final ShopListActivity activity;

	NoNearbyClick(ShopListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, BDShopsActivity.class).putExtra("keyword", activity.keywords));
	}
}
