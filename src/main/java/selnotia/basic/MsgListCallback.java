/*
 * Stores the shop message list reply in remoteMsgJson, then posts showRemoteRunnable to the UI
 * handler to display it.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 和商家的消息列表：交给界面线程显示
class MsgListCallback implements HttpCallback {
	final HttpImActivity activity;

	MsgListCallback(HttpImActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.remoteMsgJson = json;
		activity.uiHandler.post(activity.showRemoteRunnable);
	}
}
