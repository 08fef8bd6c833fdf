/*
 * Handles a session renewal started by CacheAwareCallback. It stores the new session id when the
 * reply reports success; nothing is resent from here.
 */
package com.eltevio.dgc.util.http;

import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONObject;

/**
 * CacheAwareCallback 换取新 session 的结果：保存新的 session
 */
class SessionRefreshCallback extends RequestCallback<String> {

    final CacheAwareCallback<?> owner;

    SessionRefreshCallback(CacheAwareCallback<?> owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        try {
            JSONObject json = new JSONObject(response.result);
            // When "ret" is false, the stored sid stays as it was.
            if (json.getBoolean("ret")) {
                AppPrefs.getInstance().setSid(json.getString("session_id"));
            }
        } catch (Exception e) {
            // A malformed reply is only logged, and the old sid is kept.
            DebugLog.error(e.getMessage(), e);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        DebugLog.debug("session refresh failed: " + msg);
    }
}
