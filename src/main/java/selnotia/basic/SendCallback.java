/*
 * On the request thread, stores the send reply in sendResultJson and then posts
 * sendResultRunnable, so the main thread can read the field.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 发送消息的结果：交给界面线程（sendResultRunnable）
class SendCallback implements HttpCallback {
	final HttpImActivity activity;

	SendCallback(HttpImActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.sendResultJson = json;
		activity.uiHandler.post(activity.sendResultRunnable);
	}
}
