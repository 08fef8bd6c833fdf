/*
 * Adapts ResultListener into a callback that has both a response method and an error method;
 * onResult forwards to onResponse unchanged.
 */
package com.eltevio.dgc.util.http;

import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;

/**
 * HttpRequestManager 的回调：收到结果或请求失败
 */
public abstract class HttpCallback implements ResultListener {

    @Override
    public void onResult(ResponseInfo response) {
        // Cached and network results both arrive here.
        onResponse(response);
    }

    public abstract void onResponse(ResponseInfo response);

    public abstract void onError(HttpException error, String msg);
}
