/*
 * Receives the raw body for a HttpRequestManager request. If the manager reports a session error,
 * a new session is requested for the same url and nothing is passed to the manager's callback.
 * Otherwise a successful result is stored in the shared memory cache and, when the manager has a
 * cache database, saved there under its cache key. The response is then handed to the manager's
 * callback. Network failures are forwarded only when that callback is an HttpCallback.
 */
package com.eltevio.dgc.util.http;

import com.eltevio.dgc.entity.HttpCacheEntity;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpRequestManager 请求的结果：session 失效时先换新的 session，成功的结果按需缓存后交给回调
 */
class ManagerRequestCallback extends RequestCallback<String> {

    final HttpRequestManager manager;
    final String url;

    ManagerRequestCallback(HttpRequestManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        // Stays null when the body is not valid JSON; isNotSessionError then receives null.
        JSONObject json = null;
        try {
            json = new JSONObject(response.result);
        } catch (JSONException e) {
            DebugLog.debug("" + e);
        }
        if (!manager.isNotSessionError(json)) {
            manager.requestSessionId(url);
            return;
        }
        // Caching needs a cache key, a parsed body and ret set to true, so failed results are
        // never cached.
        if (manager.cacheKey != null && json != null && json.optBoolean("ret")) {
            HttpRequestManager.memoryCache.put(manager.cacheKey, response.result, 20 * 1000);
            if (manager.cacheDb != null) {
                HttpCacheEntity cacheEntity = new HttpCacheEntity();
                cacheEntity.setUrl(manager.cacheKey);
                cacheEntity.setResult(response.result);
                try {
                    // A database error is only logged; the result still reaches the callback
                    // below.
                    manager.cacheDb.saveOrUpdate(cacheEntity);
                } catch (DbException e) {
                    DebugLog.error(e.getMessage(), e);
                }
            }
        }
        manager.callback.onResult(response);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // Callbacks of any other type get no notice of the failure.
        if (manager.callback instanceof HttpCallback) {
            ((HttpCallback) manager.callback).onError(error, msg);
        }
    }
}
