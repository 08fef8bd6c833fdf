/*
 * Logs the post-delete response, stores it in deleteResult and posts postDeletedRunnable through
 * the activity handler.
 */
package selnotia.lbbs;

import android.util.Log;

import selnotia.http.HttpCallback;

import org.json.JSONObject;

class DeleteResponseCallback implements HttpCallback {
    final LbbsPostViewActivity activity;

    DeleteResponseCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onResult(JSONObject jObj) {

		Log.e("删除话题，服务器返回数据：", "" + jObj);

		// Assigned before posting so anything the runnable calls sees this response.
		activity.deleteResult = jObj;
		activity.handler.post(activity.postDeletedRunnable);
	}

};
