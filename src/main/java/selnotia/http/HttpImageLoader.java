/*
 * Downloads and decodes images on the calling thread and keeps each decoded bitmap behind a soft
 * reference keyed by URL, so the garbage collector may drop it under memory pressure. loadBitmap
 * checks the cache first and goes to the network only on a miss, a cleared reference or a recycled
 * bitmap. clearCache empties the map.
 */
package selnotia.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 同步下载并解码网络图片（在调用线程上），按地址留软引用缓存。
 */
public class HttpImageLoader {

    static final int TIMEOUT = 30 * 1000;

    /**
     * Guarded by its own monitor. The lock is not held during the download, so two threads missing
     * on the same URL may both fetch it, and the later put wins.
     */
    final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    /** 失败或不是图片时返回 null */
    public Bitmap loadBitmap(String url) {
        synchronized (cache) {
            SoftReference<Bitmap> ref = cache.get(url);
            Bitmap cached = ref != null ? ref.get() : null;
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // A stream that does not decode as an image gives null, which is returned without
            // being cached, so the next call tries the network again.
            if (bitmap != null) {
                synchronized (cache) {
                    cache.put(url, new SoftReference<Bitmap>(bitmap));
                }
            }
            return bitmap;
        } catch (Exception e) {
            // Any failure, including a malformed URL or a timeout, is reported as null.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
