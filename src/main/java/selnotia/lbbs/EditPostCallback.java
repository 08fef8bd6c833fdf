/*
 * Called on the request thread; stores the reply in saveResult before posting saveResultRunnable,
 * so that runnable finds the field set when it runs on the main thread.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

/** edit_post_plus 的应答：存下，交给主线程处理 */
class EditPostCallback implements HttpCallback {
    final LbbsPostEditActivity activity;

    EditPostCallback(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject json) {
        activity.saveResult = json;
        activity.handler.post(activity.saveResultRunnable);
    }
}
