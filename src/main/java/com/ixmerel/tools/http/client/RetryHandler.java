/*
 * Tells HttpClient whether a failed execution runs again. It refuses past the limit and for
 * interruption, unknown host or SSL errors. Past those checks it retries when the request was not
 * yet sent, and otherwise only for methods other than POST.
 */
package com.ixmerel.tools.http.client;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * I/O 出错时重试，最多 maxRetries 次：请求还没发出去，或方法不是 POST（幂等）时才重试；
 * 超时、取消、找不到主机和 SSL 错误不重试。
 */
public class RetryHandler implements HttpRequestRetryHandler {

    private final int maxRetries;

    public RetryHandler(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // executionCount counts attempts so far. With maxRetries 3, counts 1 to 3 may retry and 4
        // stops, so there are at most four attempts.
        if (executionCount > maxRetries) {
            return false;
        }
        if (exception instanceof InterruptedIOException || exception instanceof UnknownHostException
                || exception instanceof SSLException) {
            return false;
        }
        // A missing flag counts as not sent.
        Boolean sent = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
        if (sent == null || !sent) {
            return true;
        }
        Object request = context.getAttribute(ExecutionContext.HTTP_REQUEST);
        // This HttpRequest is the org.apache.http interface; anything else in the context is not
        // retried.
        return request instanceof HttpRequest
                && !"POST".equalsIgnoreCase(((HttpRequest) request).getRequestLine().getMethod());
    }
}
