/*
 * Refreshes whichever shop list it was built for by telling that list's adapter its data changed.
 */
package selnotia.basic;

// 商家 logo 下载好了：刷新列表
class ShopLogoUpdateRunnable implements Runnable {
	UserShopActivity activity = null;
	ShopListActivity shopList = null;

	ShopLogoUpdateRunnable(UserShopActivity activity) {
		this.activity = activity;
	}

	ShopLogoUpdateRunnable(ShopListActivity activity) {
		this.shopList = activity;
	}

	@Override
	public void run() {
		// Only one field is set by the chosen constructor; the nearby list wins when present, and
		// a null adapter is skipped.
		ShopListAdapter adapter = shopList != null ? shopList.adapter : activity.adapter;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
