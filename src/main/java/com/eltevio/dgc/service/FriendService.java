/*
 * Polls the server for friend requests every 30 seconds while started, and sends the com.mkf.reqs
 * broadcast whenever a response has ret true. onStartCommand sets running and fetches at once.
 * Each finished request schedules the next fetch on the handler through fetchRunnable. onDestroy
 * clears running and removes pending posts, which ends the loop.
 */
package com.eltevio.dgc.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.http.client.HttpRequest;

import org.json.JSONObject;

import selnotia.imgtop.R;

/**
 * 朋友请求的服务：启动后每 30 秒取一次朋友请求（get_mkf_reqs），每次取到（ret 为 true）都发出广播 com.mkf.reqs，请求为空时界面也收起请求行。
 * 聊天界面以 action com.friend.service 启动和停止它。
 */
public class FriendService extends Service {

    /**
     * 30 * 1000 ms is 30 seconds, counted from the end of one request to the start of the next.
     */
    static final long INTERVAL = 30 * 1000;

    final Handler handler = new Handler();
    /**
     * Set while the service is started. Callbacks that finish after onDestroy check it, so they
     * neither broadcast nor reschedule.
     */
    boolean running;

    final Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            fetchRequests();
        }
    };

    /** 名为 className 的服务是否在运行 */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and matching is by the full class
        // name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // Dropping a pending post before fetching keeps a repeated start command from leaving an
        // extra scheduled fetch behind.
        handler.removeCallbacks(fetchRunnable);
        fetchRequests();
        // START_STICKY asks the system to restart the service if it is killed, and the restart
        // begins polling again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(fetchRunnable);
        super.onDestroy();
    }

    void fetchRequests() {
        RequestParams params = new RequestParams();
        // Each fetch asks for the first 20 requests (begin 0, len 20) for the stored udid.
        params.addParams("uid", AppPrefs.getInstance().getUdid(), "begin", 0, "len", 20);
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.get_mkf_reqs), params,
                new RequestsCallback());
    }

    class RequestsCallback extends RequestCallback<String> {
        @Override
        public void onSuccess(ResponseInfo<String> response) {
            try {
                JSONObject json = new JSONObject(response.result);
                if (running && json.optBoolean("ret")) {
                    sendBroadcast(new Intent("com.mkf.reqs"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
        }

        /** 结果处理后，过一段时间再取 */
        @Override
        public void onFinish() {
            if (running) {
                // Removing before posting leaves at most one delayed fetch queued.
                handler.removeCallbacks(fetchRunnable);
                handler.postDelayed(fetchRunnable, INTERVAL);
            }
        }
    }
}
