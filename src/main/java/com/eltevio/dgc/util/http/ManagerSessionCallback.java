/*
 * Handles the reply to a session renewal. It saves the new session id, puts it into the cached
 * parameters of the request that failed, and posts that request again through the same manager.
 * Any other outcome is reported as a failure to the manager's callback.
 */
package com.eltevio.dgc.util.http;

import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONObject;

/**
 * 换取新 session 的结果：保存新的 session，并带着它重发失效的请求
 */
class ManagerSessionCallback extends RequestCallback<String> {

    final HttpRequestManager manager;
    final String url;

    ManagerSessionCallback(HttpRequestManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        try {
            JSONObject json = new JSONObject(response.result);
            if (json.getBoolean("ret")) {
                String sessionId = json.getString("session_id");
                AppPrefs.getInstance().setSid(sessionId);
                // paramCache is keyed by request url, so only the last parameters cached for this
                // url are resent.
                RequestParams params = HttpRequestManager.paramCache.get(url);
                if (params != null) {
                    params.addParams("s_id", sessionId);
                }
                // The request is posted again even when nothing was cached for the url, with
                // params then null.
                manager.postWithParams(url, params);
                return;
            }
        } catch (Exception e) {
            DebugLog.error(e.getMessage(), e);
        }
        // Reached when "ret" is false or the reply could not be read; the error passed on is null
        // and the message is "session_error".
        onFailure(null, "session_error");
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // Only a callback of type HttpCallback has an error method; any other ResultListener hears
        // nothing.
        if (manager.callback instanceof HttpCallback) {
            ((HttpCallback) manager.callback).onError(error, msg);
        }
    }
}
