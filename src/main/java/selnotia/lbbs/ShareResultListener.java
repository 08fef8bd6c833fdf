/*
 * Receives the outcome of a share action from the sharing SDK and reports it to the user. Each
 * callback logs the result, then posts a matching toast task to activity.handler, so the toast
 * runs on that handler's thread rather than the callback's. Success, error and cancel each map to
 * their own task class.
 */
package selnotia.lbbs;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import selnotia.util.Logger;

import com.ixmerel.tools.util.DebugLog;

import java.util.HashMap;

class ShareResultListener implements PlatformActionListener {
    final LbbsPostViewActivity activity;

    ShareResultListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        Logger.info(activity.logTag, "share success");
        DebugLog.log("arg0:" + platform + "arg1:" + action + "arg2:" + result.toString());
        activity.handler.post(new ShareSuccessTask(this));
    }

    @Override
    public void onError(Platform platform, int action, Throwable error) {
        Logger.info(activity.logTag, "share failed:"+error);
        DebugLog.log("arg0:" + platform + "arg1:" + action + "arg2:" + error.toString());
        activity.handler.post(new ShareFailureTask(this));
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Logger.info(activity.logTag, "share cancel");
        activity.handler.post(new ShareCancelTask(this));
    }
}
