/*
 * Refresh-location handler shared by two pages. The constructor that was used decides which field
 * is set, and onClick checks the shop list first.
 */
package selnotia.basic;

import android.view.View;

// 刷新位置：重新读取位置，按新位置请求常用商家、附近商家
class GpsRefreshListener implements View.OnClickListener {
	UserShopActivity activity = null;
	ShopListActivity shopList = null;

	GpsRefreshListener(UserShopActivity activity) {
		this.activity = activity;
	}

	GpsRefreshListener(ShopListActivity activity) {
		this.shopList = activity;
	}

	@Override
	public void onClick(View v) {
		// For the shop list, the list is reset before the next page is loaded.
		if (shopList != null) {
			shopList.resetList();
			shopList.loadNextPage();
			return;
		}
		// The remaining case is the UserShopActivity page: update the location, then load shops
		// for it.
		activity.updateLocation();
		activity.loadShops();
	}
}
