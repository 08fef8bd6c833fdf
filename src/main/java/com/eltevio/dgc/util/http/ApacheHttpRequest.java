/*
 * Sends HTTP requests and file downloads through one Apache DefaultHttpClient, built in the
 * constructor and shared by every HttpHandler this instance creates. Each handler runs on a static
 * three-thread PriorityExecutor shared by all instances, so calls return at once with the handler.
 * Every send overload ends in send(HttpRequest, RequestParams, RequestCallback), which adds the
 * session fields from AppPrefs. The download overloads do not add those fields.
 */
package com.eltevio.dgc.util.http;

import android.text.TextUtils;

import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.http.HttpCache;
import com.ixmerel.tools.http.HttpHandler;
import com.ixmerel.tools.http.HttpSender;
import com.ixmerel.tools.http.HttpsSocketFactory;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.http.client.HttpRequest.HttpMethod;
import com.ixmerel.tools.task.executor.PriorityExecutor;
import com.ixmerel.tools.util.UserAgentUtils;

import java.io.File;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpRequestRetryHandler;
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
import org.apache.http.protocol.HttpContext;

public class ApacheHttpRequest extends HttpSender {

	/**
	 * Delegates to setTimeout, which changes the pool-wait and connect timeouts but leaves the
	 * socket read timeout at the value set in the constructor.
	 */
	@Override
	public HttpSender setRequestTimeout(int timeout) {
		return setTimeout(timeout);
	}

	/**
	 * A single client whose thread-safe connection manager lets the executor threads share it.
	 */
	private final DefaultHttpClient httpClient;
    /**
     * One context for all requests of this instance, so state the client keeps in it is shared
     * between them.
     */
    private final HttpContext httpContext = new BasicHttpContext();
    private String charset="UTF-8";
    /**
     * Copied onto each handler when it is created, so later changes do not reach handlers already
     * running.
     */
    private long expiry = HttpCache.getDefaultExpiryTime();
    private com.ixmerel.tools.http.callback.ProgressListener progressListener;
    
    /**
     * Static, so all instances share these three worker threads and queue behind each other by
     * priority.
     */
    private static final PriorityExecutor threadPool = new PriorityExecutor(3);
    
	/**
	 * The same timeout in milliseconds bounds waiting for a pooled connection, reading from the
	 * socket and connecting.
	 */
	public ApacheHttpRequest(int timeout, String userAgent) {
        BasicHttpParams params = new BasicHttpParams();
        ConnManagerParams.setTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setConnectionTimeout(params, timeout);

        // Both null and "" fall back to the user agent from UserAgentUtils.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = UserAgentUtils.getUserAgent(null);
        }
        HttpProtocolParams.setUserAgent(params, userAgent);

        // The per-route limit equals the total limit, so requests to a single host can take all 10
        // connections.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
        ConnManagerParams.setMaxTotalConnections(params, 10);

        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // HTTPS connections use the library's HttpsSocketFactory rather than the Apache default.
        schemeRegistry.register(new Scheme("https", HttpsSocketFactory.getSocketFactory(), 443));

        this.httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);

        // Failed requests go through the library RetryHandler, built with 3, before the callback
        // sees an error.
        HttpRequestRetryHandler retryHandler = new com.ixmerel.tools.http.client.RetryHandler(3);
        this.httpClient.setHttpRequestRetryHandler(retryHandler);

        // Both interceptors get this instance, so they can reach its settings for every request
        // and response.
        this.httpClient.addRequestInterceptor(new RequestInterceptor(this));
        
        this.httpClient.addResponseInterceptor(new ResponseInterceptor(this));
    }

    public ApacheHttpRequest() {
        // 45*1000 gives a 45-second timeout; the null user agent takes the fallback above.
        this(45*1000, null);
    }

    
    /**
     * Changes the shared client's parameters, so it affects every request sent afterwards through
     * this instance.
     */
    public ApacheHttpRequest setTimeout(int timeout) {
        HttpParams params = httpClient.getParams();
        ConnManagerParams.setTimeout(params, timeout);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        return this;
    }
    
    @Override
	public <T> HttpHandler<T> send(HttpMethod method, String url,
			RequestCallback<T> callback) {
    	return send(method, url, null,callback);
	}
    
    @Override
	public <T> HttpHandler<T> send(HttpMethod method, String url,RequestParams params,
			RequestCallback<T> callback) {
    	// A null url is rejected before any HttpRequest or handler is created.
    	if (url == null)
            throw new IllegalArgumentException("url may not be null");
    	return send(new HttpRequest(method, url), params, callback);
	}
    
    @SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public <T> HttpHandler<T> send(HttpRequest req,RequestParams params,RequestCallback<T> callback){
    	HttpHandler<T> handler = new HttpHandler<T>(
                this.httpClient, this.httpContext, charset, callback);
    	handler.setExpiry(expiry);
    	handler.setProgressListener(progressListener);
		// Session values are read at send time, so a session id refreshed in AppPrefs is used by
		// the next request.
		String sessionId = AppPrefs.getInstance().getSid();
		String udid = AppPrefs.getInstance().getUdid();
		String ibgKind = AppPrefs.getInstance().getIbgKind();
		String ibgVer = AppPrefs.getInstance().getIbgVer();
		String netStatus = AppPrefs.getInstance().getNetStatus();
		// The five session fields are added only when params exist and a session id or udid is
		// set; the other three values go in even when they are null.
		if (params != null && (sessionId != null || udid != null)) {
			params.addParams("s_id", sessionId, "s_udid", udid, "s_ibg_kind", ibgKind, "s_ibg_ver", ibgVer, "s_net_status",
					netStatus);
		}
		req.setRequestParams(params,handler);
		// Without params the handler keeps its default priority.
		if(params!=null)
			handler.setPriority(params.getPriority());
		// Runs asynchronously; the returned handler is the caller's only way to cancel the
		// request.
		handler.executeOnExecutor(threadPool, req);
		return handler;
    }

    @Override
    public HttpHandler<File> download(HttpMethod method, String url, String target,RequestParams params,
            RequestCallback<File> callback) {
        // Downloads started here neither resume partial files nor rename the target.
        return download(method, url, target,params,false,false, callback);
    }
    
    @Override
    public HttpHandler<File> download(HttpMethod method, String url, String target,RequestParams params,
            boolean autoResume, boolean autoRename, RequestCallback<File> callback) {
		if (url == null) {
			throw new IllegalArgumentException("url may not be null");
		}
		if (target == null) {
			throw new IllegalArgumentException("target may not be null");
		}
		HttpRequest req = new HttpRequest(method, url);
		HttpHandler<File> handler = new HttpHandler<File>(this.httpClient, this.httpContext,
				charset, callback);
		handler.setExpiry(expiry);
		handler.setProgressListener(progressListener);
		// Params and priority are applied only when params are given, and no session fields are
		// added here.
		if(params!=null){
			req.setRequestParams(params, handler);
			handler.setPriority(params.getPriority());
		}
		// The target path and the two flags go to the handler as extra execution arguments.
		handler.executeOnExecutor(threadPool, req, target, autoResume, autoRename);
		return handler;
	}
}
