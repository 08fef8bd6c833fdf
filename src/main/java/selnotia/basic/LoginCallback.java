/*
 * Saves the login reply into the activity's response field, then posts delayedTask to the handler
 * to show it.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 登录请求的结果：交给界面线程处理
class LoginCallback implements HttpCallback {
	final UserLoginActivity activity;

	LoginCallback(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.delayedTask);
	}
}
