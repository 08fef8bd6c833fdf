/*
 * Runs one request on a worker thread and relays its lifecycle to a RequestCallback on the main
 * thread. executeOnExecutor stores the request and queues execute. execute posts onStart, then
 * runs either fetch (string body, through a shared GET cache) or download (streamed to a file,
 * with optional Range resume and rename), then posts success or failure and finally onFinish. Both
 * transfer directions report through onProgress, which throttles onLoading and returns false once
 * cancelled. cancel sets a volatile flag and aborts the request, and every post rechecks that flag
 * when it runs.
 */
package com.ixmerel.tools.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.callback.ProgressListener;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.task.executor.Priority;
import com.ixmerel.tools.task.executor.PriorityExecutor;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * 在线程池上执行一个请求，把结果交给回调（都在主线程）：onStart，传输中的 onLoading，
 * 然后 onSuccess（响应体字符串，或下载的文件）或 onFailure（I/O 错误、状态码 >= 300），最后 onFinish。
 * cancel() 之后不再调用回调。GET 的字符串结果按 setExpiry 的毫秒数缓存在内存里，期间同一 url 直接取缓存。
 */
public class HttpHandler<T> implements ProgressListener {

    /**
     * Static, so cached GET strings are shared by every handler and every HttpSender in the
     * process.
     */
    private static final HttpCache GET_CACHE = new HttpCache();
    /**
     * Minimum gap in milliseconds between onLoading posts for intermediate progress.
     */
    private static final long PROGRESS_INTERVAL = 200;

    private final DefaultHttpClient client;
    private final HttpContext context;
    private final String charset;
    private final RequestCallback<T> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private long expiry = HttpCache.getDefaultExpiryTime();
    private ProgressListener progressListener;
    private Priority priority = Priority.DEFAULT;
    /**
     * Volatile because it is written on the caller's thread in executeOnExecutor and read by
     * cancel and by the worker.
     */
    private volatile HttpRequestBase request;
    /**
     * Set by cancel, then read by the worker, by onProgress and by each posted runnable on the
     * main thread.
     */
    private volatile boolean cancelled;
    private long lastProgressTime;

    public HttpHandler(DefaultHttpClient client, HttpContext context, String charset, RequestCallback<T> callback) {
        this.client = client;
        this.context = context;
        this.charset = charset;
        this.callback = callback;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    /** 另一个进度监听者，在传输线程上与 onLoading 同时得到进度；可为 null。 */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * params 为 (HttpRequestBase 请求)，或下载时的 (请求, String 目标文件, Boolean 断点续传, Boolean 按服务器给的文件名改名)。
     */
    public void executeOnExecutor(Executor executor, final Object... params) {
        // Stored before queuing, so cancel can abort it even while the task still waits in the
        // executor. params[0] must be the request.
        request = (HttpRequestBase) params[0];
        Runnable task = new Runnable() {
            @Override
            public void run() {
                execute(params);
            }
        };
        // Only a PriorityExecutor honours the priority from setPriority; a plain executor runs
        // tasks in its own order.
        if (executor instanceof PriorityExecutor) {
            ((PriorityExecutor) executor).execute(task, priority);
        } else {
            executor.execute(task);
        }
    }

    /** 停止请求；之后不再调用任何回调。 */
    public void cancel() {
        cancelled = true;
        // Read into a local once, so the null check and the abort see the same request.
        HttpRequestBase req = request;
        if (req != null) {
            req.abort();
        }
    }

    @Override
    public boolean onProgress(final long total, final long current, final boolean isUploading) {
        // Returning false makes the download loop throw IOException and the upload stream throw
        // InterruptedIOException, which ends the transfer.
        if (cancelled) {
            return false;
        }
        // The extra listener runs on the transfer thread before throttling and can also veto the
        // transfer.
        if (progressListener != null && !progressListener.onProgress(total, current, isUploading)) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        // The start (0) and the end (current equals total) are always posted; in between there is
        // at most one post per 200 ms. With an unknown total of -1, only the start and the timed
        // posts occur.
        if (current == total || current == 0 || now - lastProgressTime >= PROGRESS_INTERVAL) {
            lastProgressTime = now;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading(total, current, isUploading);
                }
            });
        }
        return true;
    }

    private void execute(Object[] params) {
        // A request cancelled while still queued ends here without any callback.
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        try {
            // Four or more params select the download path with target, resume and rename flags;
            // otherwise the body is fetched as a string.
            final ResponseInfo<T> info = params.length >= 4
                    ? download((String) params[1], (Boolean) params[2], (Boolean) params[3])
                    : fetch();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(info);
                }
            });
        } catch (HttpException e) {
            postFailure(e, e.getMessage());
        } catch (Exception e) {
            // Other failures, such as the IOException from abort or a timeout, are wrapped.
            // toString is used when the message is null.
            postFailure(new HttpException(e), e.getMessage() != null ? e.getMessage() : e.toString());
        }
        // The main-thread queue keeps posting order, so onFinish follows onSuccess or onFailure
        // unless a cancel suppresses both.
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private ResponseInfo<T> fetch() throws IOException, HttpException {
        String url = request.getURI().toString();
        // Only a method named exactly "GET" goes through the cache.
        boolean cacheable = "GET".equals(request.getMethod());
        if (cacheable) {
            String cached = GET_CACHE.get(url);
            if (cached != null) {
                // A cache hit skips the network and carries no HttpResponse; the cached string is
                // returned as T.
                return new ResponseInfo<T>(null, (T) cached, true);
            }
        }
        HttpResponse response = client.execute(request, context);
        // The status is checked before reading, so error bodies never reach the cache.
        checkStatus(response);
        HttpEntity entity = response.getEntity();
        String result = entity == null ? "" : EntityUtils.toString(entity, charset);
        if (cacheable) {
            GET_CACHE.put(url, result, expiry);
        }
        return new ResponseInfo<T>(response, (T) result, false);
    }

    @SuppressWarnings("unchecked")
    private ResponseInfo<T> download(String target, boolean autoResume, boolean autoRename)
            throws IOException, HttpException {
        File file = new File(target);
        // Only an existing regular file counts. With autoResume off, the file is rewritten from
        // the start.
        long existing = autoResume && file.isFile() ? file.length() : 0;
        if (existing > 0) {
            // A 1000-byte partial file asks for "bytes=1000-", the remainder of the resource.
            request.setHeader("Range", "bytes=" + existing + "-");
        }
        HttpResponse response = client.execute(request, context);
        int status = response.getStatusLine().getStatusCode();
        if (status == 416 && existing > 0) {
            // 文件已经下载完整
            EntityUtils.consume(response.getEntity());
            return new ResponseInfo<T>(response, (T) file, false);
        }
        checkStatus(response);
        // A plain 200 means the server ignored Range and sent the whole file, so the file is
        // overwritten rather than appended.
        if (status != 206) {
            existing = 0;
        }
        HttpEntity entity = response.getEntity();
        // getContentLength is negative when unknown, so total stays negative. Otherwise the saved
        // part is added: 1000 kept plus 4000 sent gives 5000.
        long total = entity == null ? 0 : entity.getContentLength();
        if (total >= 0) {
            total += existing;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = entity == null ? new ByteArrayInputStream(new byte[0]) : entity.getContent();
        // Appends only when resuming from a 206 response.
        OutputStream out = new FileOutputStream(file, existing > 0);
        try {
            long current = existing;
            // The first report gives the resumed offset as the starting point.
            onProgress(total, current, false);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                current += count;
                if (!onProgress(total, current, false)) {
                    // A veto such as one after cancel ends the loop here. execute turns the
                    // IOException into a failure, which post then drops.
                    throw new IOException("download cancelled");
                }
            }
        } finally {
            // The streams close on completion and on abort alike, and a partial file stays on disk
            // where autoResume can continue it.
            out.close();
            in.close();
        }
        if (autoRename) {
            // Renaming happens only after a complete write, and the result carries the renamed
            // file when it succeeded.
            file = renameToServerName(file, response);
        }
        return new ResponseInfo<T>(response, (T) file, false);
    }

    /** 改成 Content-Disposition 里的文件名（同一目录）；没有这个名字或已有同名文件时不改。 */
    private static File renameToServerName(File file, HttpResponse response) {
        Header disposition = response.getFirstHeader("Content-Disposition");
        if (disposition == null) {
            return file;
        }
        for (HeaderElement element : disposition.getElements()) {
            NameValuePair filename = element.getParameterByName("filename");
            if (filename != null && filename.getValue() != null && filename.getValue().length() > 0) {
                // Only the last name segment is used, so "dir/a.jpg" becomes a.jpg beside the
                // downloaded file.
                File renamed = new File(file.getParentFile(), new File(filename.getValue()).getName());
                // An existing file of that name or a failed rename moves on to the next header
                // element. If none works, the original file is kept.
                if (!renamed.exists() && file.renameTo(renamed)) {
                    return renamed;
                }
            }
        }
        return file;
    }

    /** 状态码 >= 300 时放掉响应体，抛出带状态码的 HttpException。 */
    private static void checkStatus(HttpResponse response) throws IOException, HttpException {
        StatusLine status = response.getStatusLine();
        if (status.getStatusCode() >= 300) {
            // Consuming the body lets the connection return to the pool before the exception
            // leaves.
            EntityUtils.consume(response.getEntity());
            throw new HttpException(status.getStatusCode(), status.getReasonPhrase());
        }
    }

    private void postFailure(final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }

    /** 在主线程执行；那时已取消则不执行。 */
    private void post(final Runnable action) {
        // The check runs when the runnable executes, so a cancel after posting but before running
        // still suppresses the callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    action.run();
                }
            }
        });
    }
}
