/*
 * Request whose method comes from a GET or POST enum and whose url is parsed once.
 * setRequestParams moves RequestParams into it, and ProgressEntity wraps a POST body so every
 * written byte count reaches the HttpHandler's onProgress, which can stop the upload.
 */
package com.ixmerel.tools.http.client;

import com.ixmerel.tools.http.HttpHandler;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.callback.ProgressListener;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;

/**
 * 一个 HTTP 请求：方法加 url，参数由 {@link #setRequestParams} 放进请求体（POST）或查询串（GET）。
 */
public class HttpRequest extends HttpEntityEnclosingRequestBase {

    public enum HttpMethod {
        GET, POST
    }

    private final HttpMethod method;

    public HttpRequest(HttpMethod method, String url) {
        this.method = method;
        // URI.create throws IllegalArgumentException for a malformed url, so a bad url fails on
        // the caller's thread before anything is queued.
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        // This name is what HttpHandler compares with "GET" for caching and what RetryHandler
        // reads from the request line.
        return method.name();
    }

    /**
     * POST 时参数作请求体（表单或 multipart），上传进度报给 handler；GET 时参数接到 url 的查询串上。
     * params 为 null 时什么也不做。
     */
    public void setRequestParams(RequestParams params, HttpHandler<?> handler) {
        if (params == null) {
            return;
        }
        if (method == HttpMethod.POST) {
            HttpEntity entity = params.getEntity();
            // With a handler, the body is wrapped so uploaded bytes are counted; HttpSender always
            // passes one.
            setEntity(handler == null ? entity : new ProgressEntity(entity, handler));
        } else {
            List<NameValuePair> query = params.getQueryStringParams();
            // An empty list leaves the url untouched, so no bare "?" is added.
            if (!query.isEmpty()) {
                URI uri = getURI();
                setURI(URI.create(uri.toString() + (uri.getRawQuery() == null ? "?" : "&")
                        + URLEncodedUtils.format(query, Consts.UTF_8)));
            }
        }
    }

    /** 写出请求体时把已写字节数报给监听者；监听者返回 false 时中止。 */
    private static class ProgressEntity extends HttpEntityWrapper {
        private final ProgressListener listener;

        ProgressEntity(HttpEntity entity, ProgressListener listener) {
            super(entity);
            this.listener = listener;
        }

        @Override
        public void writeTo(OutputStream outStream) throws IOException {
            // Negative when the wrapped entity's length is unknown; passed on unchanged as the
            // total.
            final long total = getContentLength();
            wrappedEntity.writeTo(new FilterOutputStream(outStream) {
                private long current;

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    progress(1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Writes the whole slice in one call instead of FilterOutputStream's
                    // byte-by-byte default, and counts len once.
                    out.write(b, off, len);
                    progress(len);
                }

                private void progress(int count) throws IOException {
                    current += count;
                    if (!listener.onProgress(total, current, true)) {
                        // RetryHandler never retries an InterruptedIOException, so a cancelled
                        // upload is not resent.
                        throw new InterruptedIOException("upload cancelled");
                    }
                }
            });
        }
    }
}
