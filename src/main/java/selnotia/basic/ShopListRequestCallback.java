/*
 * Forwards the frequent-shops reply JSON straight to parseShopList; this class does no thread
 * switching itself.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 常用商家列表的结果：解析后交给界面线程显示
class ShopListRequestCallback implements HttpCallback {
	final UserShopActivity activity;

	ShopListRequestCallback(UserShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.parseShopList(json);
	}
}
