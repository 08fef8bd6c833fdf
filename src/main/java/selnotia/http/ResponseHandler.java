/*
 * Turns the raw HttpCallback result into one of two abstract callbacks, always delivered on the
 * main looper.
 */
package selnotia.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * 在界面线程上给出 HttpAsyncClient 请求结果的回调：服务器有回答时 onSuccess（回答可能是 ret:false），
 * 连不上服务器时 onFailure。
 */
public abstract class ResponseHandler implements HttpCallback {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(Throwable e, JSONObject errorResponse);

    @Override
    public final void onResult(final JSONObject json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null reply, or one carrying connect_failed, counts as a failure: there is no
                // Throwable, and the raw json (possibly null) is passed as the error response.
                if (json == null || json.optBoolean("connect_failed")) {
                    onFailure(null, json);
                } else {
                    onSuccess(json);
                }
            }
        });
    }
}
