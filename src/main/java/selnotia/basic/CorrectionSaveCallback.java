/*
 * Stores the location-correction reply in the map page's response field, then posts the page's
 * pendingTask to its handler.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 位置纠错的结果：交给界面线程显示
class CorrectionSaveCallback implements HttpCallback {
	final ShopMapActivity activity;

	CorrectionSaveCallback(ShopMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.pendingTask);
	}
}
