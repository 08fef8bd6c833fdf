/*
 * HTTP callback for the post preview.
 */
package selnotia.widget;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

/** 帖子预览的应答：交回主线程解析显示 */
class PostInfoResponseHandler implements HttpCallback {
    final PostPreViewLayout owner;

    PostInfoResponseHandler(PostPreViewLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(JSONObject json) {
        // Stored before posting, so that refreshTask reads this json; the callback thread itself
        // touches no view.
        owner.response = json;
        owner.handler.post(owner.refreshTask);
    }
}
