/*
 * Handles the map search reply by showing the listed shops, always on the UI thread.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 地图搜索的应答：回到界面线程列出商家
class ShopSearchCallback implements HttpCallback {
	final BDShopsActivity activity;

	ShopSearchCallback(BDShopsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(final JSONObject json) {
		// showShops is posted through runOnUiThread, and json is final so the anonymous Runnable
		// can capture it.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.showShops(json);
			}
		});
	}
}
