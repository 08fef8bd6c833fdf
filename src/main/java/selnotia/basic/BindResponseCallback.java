/*
 * Saves the bind reply into the activity's result field before posting updateRunnable to its
 * handler, so the runnable sees this reply.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 绑定商铺的结果：交给界面线程显示
class BindResponseCallback implements HttpCallback {
	final UserBindShopActivity activity;

	BindResponseCallback(UserBindShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.result = json;
		activity.handler.post(activity.updateRunnable);
	}
}
