/*
 * Stores the order detail reply in orderData, then posts refreshRunnable to the UI handler to show
 * it.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 订单详情的结果：交给界面线程显示
class OrderInfoCallback implements HttpCallback {
	final MyOrderInfoActivity activity;

	OrderInfoCallback(MyOrderInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.orderData = json;
		activity.uiHandler.post(activity.refreshRunnable);
	}
}
