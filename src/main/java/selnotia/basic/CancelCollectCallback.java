/*
 * Takes the activity from the cancel listener and stores the request thread's reply in
 * collectResult. It then posts a runnable to show the result on the UI thread.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 取消收藏的结果：交给界面线程显示
class CancelCollectCallback implements HttpCallback {
	final ShopInfoActivity activity;

	CancelCollectCallback(CancelCollectListener listener) {
		this.activity = listener.activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.collectResult = json;
		activity.handler.post(new CancelCollectResultRunnable(activity));
	}
}
