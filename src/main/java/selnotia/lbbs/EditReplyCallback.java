/*
 * Saves the edit response in editResult, then posts editSavedRunnable to the activity handler. The
 * field is set first so the queued runnable finds this response.
 */
package selnotia.lbbs;

import selnotia.http.HttpCallback;

import org.json.JSONObject;

class EditReplyCallback implements HttpCallback {
    final LbbsPostViewActivity activity;

    EditReplyCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onResult(JSONObject jObj) {
		activity.editResult = jObj;
		activity.handler.post(activity.editSavedRunnable);
	}

};
