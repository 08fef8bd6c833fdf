/*
 * Apache HTTP request interceptor that asks servers for gzip-compressed responses by adding
 * Accept-Encoding: gzip to each request.
 */
package com.eltevio.dgc.util.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 请求时声明可以接收 gzip 压缩的结果
 */
class RequestInterceptor implements HttpRequestInterceptor {

    final ApacheHttpRequest owner;

    RequestInterceptor(ApacheHttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        // An Accept-Encoding header the caller already set is left unchanged.
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
