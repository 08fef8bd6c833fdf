/*
 * In-memory map from url to response string, where each entry has its own deadline and all access
 * is synchronized on the instance. get drops the one entry it finds expired, and every put first
 * sweeps out all expired entries, so no stale entry survives the next put.
 */
package com.ixmerel.tools.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 按 url 存放响应字符串的内存缓存，每条在 put 时给定的毫秒数后过期。
 */
public class HttpCache {

    /**
     * One minute; HttpHandler starts each request with this expiry unless setExpiry changes it.
     */
    private static final long DEFAULT_EXPIRY_TIME = 60 * 1000;

    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    public static long getDefaultExpiryTime() {
        return DEFAULT_EXPIRY_TIME;
    }

    public synchronized String get(String url) {
        Entry entry = entries.get(url);
        if (entry == null) {
            return null;
        }
        // An entry put at 1000 with expiry 60000 expires at 61000 and is already gone at exactly
        // 61000. An expiry of 0 makes it expire at once.
        if (entry.expiresAt <= System.currentTimeMillis()) {
            entries.remove(url);
            return null;
        }
        return entry.result;
    }

    /** @param expiry 有效期，毫秒 */
    public synchronized void put(String url, String result, long expiry) {
        long now = System.currentTimeMillis();
        for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();) {
            if (it.next().expiresAt <= now) {
                it.remove();
            }
        }
        entries.put(url, new Entry(result, now + expiry));
    }

    private static class Entry {
        final String result;
        final long expiresAt;

        Entry(String result, long expiresAt) {
            this.result = result;
            this.expiresAt = expiresAt;
        }
    }
}
