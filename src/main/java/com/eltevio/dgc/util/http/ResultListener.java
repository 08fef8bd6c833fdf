/*
 * Callback that receives a HttpRequestManager result, whether it came from the cache or from the
 * network.
 */
package com.eltevio.dgc.util.http;

import com.ixmerel.tools.http.ResponseInfo;

/**
 * HttpRequestManager 的请求结果（缓存的或网络的）
 */
public interface ResultListener {

    void onResult(ResponseInfo response);
}
