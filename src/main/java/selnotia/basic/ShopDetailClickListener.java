/*
 * Opens the shop map page for the shop on the service menu page. It passes the id, name, address,
 * longitude and latitude as intent extras, each read from the activity at click time.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

// 服务菜单页的地址和“地图”：商家在地图上的位置
class ShopDetailClickListener implements View.OnClickListener {
	final ShopServiceActivity activity;

	ShopDetailClickListener(ShopServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ShopMapActivity.class);
		intent.putExtra("shop_id", activity.shopId);
		intent.putExtra("shop_name", activity.shopName);
		intent.putExtra("local_address", activity.shopAddress);
		intent.putExtra("gps_lng", activity.shopLng);
		intent.putExtra("gps_lat", activity.shopLat);
		activity.startActivity(intent);
	}
}
