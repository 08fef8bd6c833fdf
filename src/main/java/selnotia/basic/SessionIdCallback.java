/*
 * Passes the session-id reply JSON unchanged to the activity's saveSessionId; no parsing or error
 * checks happen here.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

/**
 * get_sessionid 的结果：交给页面保存新的 session_id。
 */
class SessionIdCallback implements HttpCallback {

    final SelnotiaBaseActivity activity;

    SessionIdCallback(SelnotiaBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject json) {
        activity.saveSessionId(json);
    }
}
