/*
 * Saves the password-change reply into the activity's result field, then posts updateRunnable to
 * the activity's handler.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 改密请求的结果：交给界面线程处理
class FindPwdResponseCallback implements HttpCallback {
	final UserFindPwdActivity activity;

	FindPwdResponseCallback(UserFindPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.result = json;
		activity.handler.post(activity.updateRunnable);
	}
}
