/*
 * Stores the reply in the activity's response field on the request thread, then posts
 * modPwdResultTask so the main thread reads it.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 密码修改的结果：交给界面线程处理
class ModPwdCallback implements HttpCallback {
	final UserInfoActivity activity;

	ModPwdCallback(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.modPwdResultTask);
	}
}
