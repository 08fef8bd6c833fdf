/*
 * Base class for requests whose response body is JSON. It parses the body, then hands the object
 * to the subclass's onSuccess(JSONObject). Both parse failures and request failures are only
 * logged.
 */
package com.eltevio.dgc.util.http;

import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应答为 JSON 的请求：解析后交给 onSuccess(JSONObject)
 */
public abstract class AbstractCallback extends RequestCallback<String> {

    public abstract void onSuccess(JSONObject json);

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            // If the body is not valid JSON, the abstract onSuccess is never called and the caller
            // gets no result.
            onSuccess(new JSONObject(responseInfo.result));
        } catch (JSONException e) {
            DebugLog.debug("" + e);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        DebugLog.debug("request failed: " + msg);
    }
}
