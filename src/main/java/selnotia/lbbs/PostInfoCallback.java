/*
 * HttpCallback for the post detail request. It reposts the reply onto the activity's handler, so
 * onPostInfoLoaded runs on that handler's thread and receives the json even when it is null.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

/**
 * 帖子详情的应答：回到主线程交给页面
 */
class PostInfoCallback implements HttpCallback {
    final LbbsPostViewActivity activity;

    PostInfoCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final JSONObject json) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.onPostInfoLoaded(json);
            }
        });
    }
}
