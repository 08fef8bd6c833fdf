/*
 * Handles the reply submit response. It re-enables sending, dismisses the loading dialog, stores
 * the result and posts replySubmittedRunnable to the activity handler.
 */
package selnotia.lbbs;

import selnotia.http.HttpCallback;

import org.json.JSONObject;

class ReplySubmitCallback implements HttpCallback {
    final LbbsPostViewActivity activity;

    ReplySubmitCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onResult(JSONObject jObj) {
		activity.canSend = true;

		activity.loadingDialog.dismiss();

		activity.submitResult = jObj;
		activity.handler.post(activity.replySubmittedRunnable);
	}

};
