/*
 * Builds one thread-safe Apache HttpClient per instance and turns each send or download into an
 * HttpHandler that runs on a static three-thread PriorityExecutor shared by all instances. Each
 * call creates a fresh HttpRequest and BasicHttpContext and lets the request take in the
 * RequestParams, wiring upload progress to the handler. It then copies the params' priority to the
 * handler and queues it. The handler is returned at once so the caller can cancel it.
 */
package com.ixmerel.tools.http;

import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.http.client.HttpRequest.HttpMethod;
import com.ixmerel.tools.http.client.RetryHandler;
import com.ixmerel.tools.task.executor.PriorityExecutor;
import com.ixmerel.tools.util.UserAgentUtils;

import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;

import java.io.File;

/**
 * 发送 HTTP 请求：每个实例有自己的 HttpClient（每个请求一个新的 HttpContext），请求在共用的线程池上执行，
 * 结果交给回调（主线程）。
 */
public class HttpSender {

    /**
     * 45 seconds, used for waiting on a pooled connection, for connecting and for each socket
     * read.
     */
    private static final int DEFAULT_TIMEOUT = 45 * 1000;
    private static final String CHARSET = "UTF-8";
    /**
     * Static, so at most three requests run at once across every HttpSender; later ones queue by
     * priority.
     */
    private static final PriorityExecutor EXECUTOR = new PriorityExecutor(3);

    private final DefaultHttpClient httpClient;

    public HttpSender() {
        BasicHttpParams params = new BasicHttpParams();
        ConnManagerParams.setTimeout(params, DEFAULT_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
        // Pool limits of 10 per route and 10 in total sit above the three concurrent executor
        // threads.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
        ConnManagerParams.setMaxTotalConnections(params, 10);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(params, UserAgentUtils.getUserAgent(null));

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // https uses the factory from HttpsSocketFactory on port 443; http uses plain sockets on
        // 80.
        schemeRegistry.register(new Scheme("https", HttpsSocketFactory.getSocketFactory(), 443));

        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
        // Up to three retries on I/O errors, under the rules in RetryHandler.
        httpClient.setHttpRequestRetryHandler(new RetryHandler(3));
    }

    /** 连接和读取的超时，毫秒。 */
    public HttpSender setRequestTimeout(int timeout) {
        // Changes this client's shared params, so later requests of this instance use the new
        // value. Returns this for chaining.
        HttpParams params = httpClient.getParams();
        ConnManagerParams.setTimeout(params, timeout);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallback<T> callback) {
        return send(method, url, null, callback);
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallback<T> callback) {
        if (url == null) {
            throw new IllegalArgumentException("url may not be null");
        }
        return send(new HttpRequest(method, url), params, callback);
    }

    public <T> HttpHandler<T> send(HttpRequest req, RequestParams params, RequestCallback<T> callback) {
        HttpHandler<T> handler = new HttpHandler<T>(httpClient, new BasicHttpContext(), CHARSET, callback);
        // Params go into the request before queueing: POST gets a body wrapped for upload
        // progress, GET gets a query string.
        req.setRequestParams(params, handler);
        if (params != null) {
            // Without params the handler keeps Priority.DEFAULT.
            handler.setPriority(params.getPriority());
        }
        handler.executeOnExecutor(EXECUTOR, req);
        return handler;
    }

    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
            RequestCallback<File> callback) {
        // Neither resumes nor renames.
        return download(method, url, target, params, false, false, callback);
    }

    /**
     * 把响应体存到 target。autoResume：target 已有内容时只要后面的部分（服务器支持 Range 时接在后面）；
     * autoRename：存好后改成服务器在 Content-Disposition 里给的文件名。
     */
    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
            boolean autoResume, boolean autoRename, RequestCallback<File> callback) {
        if (url == null) {
            throw new IllegalArgumentException("url may not be null");
        }
        if (target == null) {
            throw new IllegalArgumentException("target may not be null");
        }
        HttpRequest req = new HttpRequest(method, url);
        HttpHandler<File> handler = new HttpHandler<File>(httpClient, new BasicHttpContext(), CHARSET, callback);
        req.setRequestParams(params, handler);
        if (params != null) {
            handler.setPriority(params.getPriority());
        }
        // Passing target and both flags makes HttpHandler take its download path instead of
        // fetching a string.
        handler.executeOnExecutor(EXECUTOR, req, target, autoResume, autoRename);
        return handler;
    }
}
