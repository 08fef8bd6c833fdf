/*
 * Runs on the request thread: it stores the page in listResult and posts servicesLoadedTask, so
 * parsing and list updates happen on the main thread.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 商品菜单一页的结果：交给界面线程解析和显示
class ServicesCallback implements HttpCallback {
	final ShopServiceActivity activity;

	ServicesCallback(ShopServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.listResult = json;
		activity.uiHandler.post(activity.servicesLoadedTask);
	}
}
