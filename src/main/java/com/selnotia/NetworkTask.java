/*
 * Runs one API request per call through an HttpAsyncClient, built from a context or a LocalDb or
 * passed in, and drives an ApiCallback through three steps. onPrepare runs on the main thread.
 * parseData runs on whatever thread the client delivers the reply on. updateView is then posted
 * back to the main thread. The running flag is set when a request starts and cleared only after
 * updateView. setCallback has to be called before request.
 */
package com.selnotia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpCallback;

import org.json.JSONObject;

/**
 * selnotia 接口请求：经 HttpAsyncClient.postJsonById 发出（带会话参数），
 * 主线程 onPrepare，请求线程 parseData，再回主线程 updateView。
 */
public class NetworkTask {

    public interface ApiCallback {
        /** 请求前，主线程 */
        void onPrepare();

        /** 收到应答（失败时是 {ret:false,...} 或 null），请求线程 */
        boolean parseData(JSONObject json);

        /** parseData 之后，主线程 */
        boolean updateView(JSONObject json);
    }

    /** 主线程的 Handler */
    public Handler handler = new Handler(Looper.getMainLooper());

    private final HttpAsyncClient client;
    private ApiCallback callback;
    /**
     * Volatile because the calling thread and the main thread write it, and any thread may read it
     * through isRunning.
     */
    private volatile boolean running = false;

    public NetworkTask(Context context) {
        this(new LocalDb(context));
    }

    public NetworkTask(LocalDb store) {
        this(new HttpAsyncClient(store));
    }

    public NetworkTask(HttpAsyncClient client) {
        this.client = client;
    }

    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    public LocalDb getStore() {
        return client.getPrefs();
    }

    /** 请求 urlResId 对应的接口，keyValues 为 名,值,名,值... */
    public void request(final int urlResId, final Object... keyValues) {
        // Captured at call time, so a later setCallback does not change which callback this
        // request reports to.
        final ApiCallback cb = callback;
        running = true;
        Runnable start = new Runnable() {
            public void run() {
                cb.onPrepare();
                client.postJsonById(urlResId, new HttpCallback() {
                    public void onResult(final JSONObject json) {
                        cb.parseData(json);
                        handler.post(new Runnable() {
                            public void run() {
                                cb.updateView(json);
                                running = false;
                            }
                        });
                    }
                }, keyValues);
            }
        };
        // Off the main thread the start is posted to the main handler, so onPrepare always runs on
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            handler.post(start);
        }
    }
}
