/*
 * Acts as both the HTTP callback and the main-thread runnable for saving a shop. onResult stores
 * the reply and posts this same object. run handles the reply and clears busy.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 收藏商家的结果：交给界面线程显示
class CollectShopCallback implements HttpCallback, Runnable {
	final ShopInfoActivity activity;

	CollectShopCallback(CollectShopListener listener) {
		this.activity = listener.activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.collectResult = json;
		activity.handler.post(this);
	}

	@Override
	public void run() {
		activity.handleCollectResult();
		activity.busy = false;
	}
}
