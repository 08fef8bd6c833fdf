/*
 * Hands a new-post reply to the main thread: the JSON is stored in the activity's lastResult
 * before submitResultRunnable is posted, so the runnable finds it there.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

/** new_post_plus 的应答：存下，交给主线程处理 */
class SubmitResultCallback implements HttpCallback {
    final LbbsNewPostActivity activity;

    SubmitResultCallback(LbbsNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject json) {
        activity.lastResult = json;
        activity.handler.post(activity.submitResultRunnable);
    }
}
