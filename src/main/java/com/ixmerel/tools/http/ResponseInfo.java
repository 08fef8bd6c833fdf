package com.ixmerel.tools.http;

import org.apache.http.HttpResponse;

/**
 * 请求结果：result 为响应体（字符串，或下载得到的文件），fromCache 表示取自缓存而非网络。
 */
public class ResponseInfo<T> {

    public final T result;
    public final boolean fromCache;

    /** response 为得到结果的 HTTP 响应（取自缓存时为 null）；调用方只读 result 和 fromCache，不保留它。 */
    public ResponseInfo(HttpResponse response, T result, boolean fromCache) {
        this.result = result;
        this.fromCache = fromCache;
    }
}
