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
    public void onComplete(Platform pl, int arg1, HashMap<String, Object> arg2) {
        Logger.info(activity.logTag, "share success");
        DebugLog.log("arg0:" + pl + "arg1:" + arg1 + "arg2:" + arg2.toString());
        activity.handler.post(new ShareSuccessTask(this));
    }

    @Override
    public void onError(Platform pl, int arg1, Throwable arg2) {
        Logger.info(activity.logTag, "share failed:"+arg2);
        DebugLog.log("arg0:" + pl + "arg1:" + arg1 + "arg2:" + arg2.toString());
        activity.handler.post(new ShareFailureTask(this));
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        Logger.info(activity.logTag, "share cancel");
        activity.handler.post(new ShareCancelTask(this));
    }
}
