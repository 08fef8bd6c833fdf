/*
 * Loads images into views through three levels: a process-wide LRU memory cache keyed by URL and
 * maximum size, a disk cache of downloaded files named by the URL's MD5, and a background pool
 * that downloads and decodes. display runs on the main thread and records the view's newest
 * request in a shared weak map. It answers at once for an empty URL or a memory hit; otherwise it
 * clears the view and queues load. deliver later runs back on the main thread and drops results
 * that the view no longer wants. Decoding picks a power-of-two sample size from the image bounds.
 */
package com.ixmerel.tools.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.ixmerel.tools.bitmap.callback.LoadCallback;
import com.ixmerel.tools.bitmap.callback.LoadSource;
import com.ixmerel.tools.bitmap.config.DisplayConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络图片加载：内存缓存 → 磁盘缓存（cacheDir/images）→ 后台线程下载，结果在主线程设到 view 上。
 * ImageView 设为图片，其它 View 设为背景。同一个 view 以最后一次 display 的地址为准。
 */
public class ImageLoader {

    /**
     * Core and maximum pool size until configure changes them.
     */
    private static final int DEFAULT_THREADS = 3;

    /** 所有加载器共用的内存缓存，键为地址加最大尺寸。 */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Bytes per row times the number of rows. For example, a 600x200 ARGB_8888
                    // bitmap counts 2400 * 200 = 480000.
                    return value.getRowBytes() * value.getHeight();
                }
            };

    /** 每个 view 当前正在加载的请求（只在主线程读写），加载完即移除。 */
    private static final Map<View, Request> wanted = new WeakHashMap<View, Request>();

    /**
     * Used whenever display gets no callback, so later code never has to check for null.
     */
    private static final LoadCallback defaultCallback = new LoadCallback() {
    };

    private final File diskCacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;
    /**
     * Copied into each Request when display is called, so setMaxSize affects only later requests
     * and their cache keys.
     */
    private DisplayConfig config;

    public ImageLoader(Context context) {
        diskCacheDir = new File(context.getCacheDir(), "images");
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        config = new DisplayConfig(dm.widthPixels, dm.heightPixels);
        // With an unbounded queue the pool never grows past its core size by itself, so extra
        // loads wait in order; by default three run at once.
        executor = new ThreadPoolExecutor(DEFAULT_THREADS, DEFAULT_THREADS, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "ImageLoader");
                        // Daemon threads don't keep the process alive, and the lowered priority
                        // keeps decoding behind UI work.
                        t.setDaemon(true);
                        t.setPriority(Thread.NORM_PRIORITY - 1);
                        return t;
                    }
                });
        // Core threads also exit after 30 seconds idle, so an unused loader holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /** 设置同时加载的线程数。 */
    public void configure(int threadCount) {
        // ThreadPoolExecutor rejects a core size above the maximum, so the order depends on
        // direction. Going from 3 to 5 sets the maximum to 5 first; going from 3 to 1 sets the
        // core to 1 first.
        if (threadCount > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(threadCount);
            executor.setCorePoolSize(threadCount);
        } else {
            executor.setCorePoolSize(threadCount);
            executor.setMaximumPoolSize(threadCount);
        }
    }

    /** 解码后图片的最大尺寸（默认屏幕大小），超出时按 2 的幂缩小采样。 */
    public void setMaxSize(int width, int height) {
        // A new object instead of a change to the old one, so requests already queued keep the
        // size they captured.
        config = new DisplayConfig(width, height);
    }

    public void display(View view, String url) {
        display(view, url, null);
    }

    public void display(View view, String url, LoadCallback callback) {
        if (callback == null) {
            callback = defaultCallback;
        }
        Request current = wanted.get(view);
        // A repeat call with the same URL and callback while that load is running for this view is
        // ignored; a different callback starts a new request.
        if (current != null && !current.done && url != null && url.equals(current.url)
                && current.callback == callback) {
            return;// 这个地址正在为这个 view 加载
        }
        final Request request = new Request(view, url, callback, config);
        // Registered before the checks below, so any older pending request for this view is
        // dropped in deliver.
        wanted.put(view, request);
        if (url == null || url.length() == 0) {
            request.done = true;
            wanted.remove(view);
            // A null or empty URL clears the view and reports failure right away, on the calling
            // thread.
            clear(view);
            callback.onLoadFailed(view, url);
            return;
        }
        Bitmap bitmap = memoryCache.get(request.key);
        if (bitmap != null) {
            // A memory hit is delivered synchronously, without clearing the view first.
            request.done = true;
            wanted.remove(view);
            callback.onLoadStarted(view, url, request.config);
            callback.onLoadCompleted(view, url, bitmap, request.config, LoadSource.MEMORY_CACHE);
            return;
        }
        // Cleared so the previous image does not stay visible while the new one loads.
        clear(view);
        callback.onLoadStarted(view, url, request.config);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                load(request);
                // Posted back even when load failed, so the callback always hears the outcome on
                // the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request);
                    }
                });
            }
        });
    }

    private static void clear(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else {
            view.setBackgroundDrawable(null);
        }
    }

    /** 主线程：view 仍要这个请求时交给回调。 */
    private static void deliver(Request request) {
        // Marked done even when superseded, so display no longer treats it as running.
        request.done = true;
        // Identity check: a newer display call for this view has replaced the entry, so this
        // result is dropped without touching the view or its callback.
        if (wanted.get(request.view) != request) {
            return;
        }
        wanted.remove(request.view);
        if (request.bitmap != null) {
            request.callback.onLoadCompleted(request.view, request.url, request.bitmap, request.config, request.source);
        } else {
            request.callback.onLoadFailed(request.view, request.url);
        }
    }

    /** 后台线程：本地文件（路径以 / 开头）直接解码；网络图片先读磁盘缓存，没有再下载到磁盘缓存后解码。 */
    private void load(Request request) {
        // Paths starting with / are local files and are decoded without the disk cache.
        if (request.url.startsWith("/")) {
            request.bitmap = decode(new File(request.url), request.config);
            request.source = LoadSource.URI;
            if (request.bitmap != null) {
                memoryCache.put(request.key, request.bitmap);
            }
            // Returning here skips the delete below, so a local file that fails to decode is never
            // removed.
            return;
        }
        // Naming the file by the URL's hash gives every URL a fixed-length, file-safe name.
        File file = new File(diskCacheDir, hash(request.url));
        try {
            // A cached file that does not decode falls through to a fresh download over it.
            if (file.exists()) {
                request.bitmap = decode(file, request.config);
                request.source = LoadSource.DISK_CACHE;
            }
            if (request.bitmap == null) {
                download(request.url, file);
                request.bitmap = decode(file, request.config);
                request.source = LoadSource.URI;
            }
        } catch (Exception e) {// 下载失败、地址不对
            request.bitmap = null;
        }
        if (request.bitmap != null) {
            memoryCache.put(request.key, request.bitmap);
        } else {
            // A failed load removes the cache file so a broken copy is not decoded next time.
            file.delete();
        }
    }

    private void download(String url, File file) throws IOException {
        diskCacheDir.mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(20000);
        // The thread id in the temp name keeps two threads downloading the same URL from writing
        // to one file. The rename makes the finished file appear in one step.
        File tmp = new File(diskCacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            // Any status other than 200 throws, and load turns that into a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            // After a successful rename the temp file no longer exists, so this only cleans up
            // after a failure.
            tmp.delete();
            conn.disconnect();
        }
    }

    private static Bitmap decode(File file, DisplayConfig config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        // Bounds that cannot be read mean the file is not an image, so no full decode is tried.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while both sides at the next sample are still at least the maximum.
        // For example, a 4000x3000 image with a 1000x700 maximum goes from 1 to 2 to 4 (1000x750)
        // and stops before 8, where 500 < 1000.
        while (opts.outWidth / (sample * 2) >= config.getMaxWidth()
                && opts.outHeight / (sample * 2) >= config.getMaxHeight()) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    private static String hash(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // ORing with 0x100 forces three hex digits, so substring(1) keeps exactly two with
                // a leading zero; byte 0x0a gives "10a", then "0a".
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the name falls back to the string's hash code.
            return String.valueOf(url.hashCode());
        }
    }

    private static class Request {
        final View view;
        final String url;
        /**
         * The key includes the maximum size, so the same URL decoded for different sizes is cached
         * separately, as url#1080x1920 for example.
         */
        final String key;
        final LoadCallback callback;
        final DisplayConfig config;
        /**
         * Written on a pool thread and read by deliver on the main thread.
         */
        volatile Bitmap bitmap;
        volatile LoadSource source;
        /**
         * Read and written only on the main thread.
         */
        boolean done;

        Request(View view, String url, LoadCallback callback, DisplayConfig config) {
            this.view = view;
            this.url = url;
            this.callback = callback;
            this.config = config;
            this.key = url + "#" + config.getMaxWidth() + "x" + config.getMaxHeight();
        }
    }
}
