/*
 * Stores the HTTP JSON reply on the owner and posts the owner's joinResultTask to the owner's
 * handler, so the reply is handled on that handler's thread.
 */
package selnotia.widget;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

/** 云通讯录传送门的应答：交回主线程处理 */
class JoinCallback implements HttpCallback {
    final CircleInfoPopWin owner;

    JoinCallback(CircleInfoPopWin owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(JSONObject json) {
        // Set before posting, so the task reads this reply.
        owner.joinJson = json;
        owner.handler.post(owner.joinResultTask);
    }
}
