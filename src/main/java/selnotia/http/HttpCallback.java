/*
 * One method receives the parsed reply; because it runs on the request thread, implementers post
 * to the main thread before touching views.
 */
package selnotia.http;

import org.json.JSONObject;

/**
 * HttpAsyncClient 请求的结果，在请求线程上回调。
 */
public interface HttpCallback {
    void onResult(JSONObject json);
}
