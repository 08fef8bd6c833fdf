/*
 * NetworkTask callback for the relogin request. onPrepare and updateView only log under
 * ServerConfig.TAG, while parseData is the step that saves the session.
 */
package selnotia.http;

import com.selnotia.NetworkTask;

import selnotia.db.LocalDb;
import selnotia.util.Logger;

import org.json.JSONObject;

/**
 * 服务地址变更后重新取会话（ReloginTask 发出 get_sessionid）的结果：成功时存下新的 session_id。
 */
public class SessionCallback implements NetworkTask.ApiCallback {

    final ServerConfig config;

    public SessionCallback(ServerConfig config) {
        this.config = config;
    }

    @Override
    public void onPrepare() {
        Logger.debug(ServerConfig.TAG, "relogin on:" + config.getServicePath());
    }

    @Override
    public boolean parseData(JSONObject json) {
        // Saves only when the reply has ret true, and the result of LocalDb.setValue becomes
        // parseData's result. A null or failed reply returns false without touching the stored
        // session_id.
        if (json != null && json.optBoolean("ret")) {
            return new LocalDb(config.context).setValue("session_id", json.optString("session_id"), "");
        }
        return false;
    }

    @Override
    public boolean updateView(JSONObject json) {
        Logger.debug(ServerConfig.TAG, "relogin result:" + json);
        // Reports success with the same ret test that parseData uses.
        return json != null && json.optBoolean("ret");
    }
}
