package selnotia.basic;

import android.view.View;

// 刷新位置：重新读取位置，按新位置请求常用商家
class GpsRefreshListener implements View.OnClickListener {
	final UserShopActivity activity;

	GpsRefreshListener(UserShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.updateLocation();
		activity.loadShops();
	}
}
