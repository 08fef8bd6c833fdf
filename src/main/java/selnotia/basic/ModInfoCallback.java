/*
 * Runs on the request thread: it stores the reply in the activity's response field and posts
 * modInfoResultTask so the main thread handles it.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

// 个人资料修改的结果：交给界面线程处理
class ModInfoCallback implements HttpCallback {
	final UserInfoActivity activity;

	ModInfoCallback(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.modInfoResultTask);
	}
}
