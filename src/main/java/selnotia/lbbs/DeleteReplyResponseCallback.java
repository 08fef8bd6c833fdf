/*
 * Stores the reply-delete response in deleteReplyResult and posts replyDeletedRunnable to the
 * activity handler. The response is then handled on the handler's thread.
 */
package selnotia.lbbs;

import selnotia.http.HttpCallback;

import org.json.JSONObject;

class DeleteReplyResponseCallback implements HttpCallback {
    final LbbsPostViewActivity activity;

    DeleteReplyResponseCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onResult(JSONObject jObj) {
		activity.deleteReplyResult = jObj;
		activity.handler.post(activity.replyDeletedRunnable);
	}

};
