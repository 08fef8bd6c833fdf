/*
 * Parses the order page on the callback's thread and keeps the raw reply in response. It then
 * posts orderRunnable to show the parsed orders.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 我的订单一页：解析后交给界面线程显示
class OrderListCallback implements HttpCallback {
	final MyOrderActivity activity;

	OrderListCallback(MyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.parseOrders(json);
		activity.response = json;
		activity.handler.post(activity.orderRunnable);
	}
}
