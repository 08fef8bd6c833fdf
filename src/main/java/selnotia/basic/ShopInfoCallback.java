/*
 * On the request thread, keeps the reply in shopInfoResult and posts showShopInfoTask to the UI
 * handler, so views change only on the main thread.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 服务菜单页头部的商家信息：交给界面线程显示（reloadShopInfo 读 shopInfoResult）
class ShopInfoCallback implements HttpCallback {
	final ShopServiceActivity activity;

	ShopInfoCallback(ShopServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.shopInfoResult = json;
		activity.uiHandler.post(activity.showShopInfoTask);
	}
}
