/*
 * Receives the praise and collect status for the post shown in LbbsPostViewActivity. When ret is
 * true, isSupport and isCollect are recorded for the current postId in the activity's praisedMap
 * and collectedMap. A praised post also gets the praise_btn_off background on its icon. Failures
 * and parse errors are only logged.
 */
package selnotia.lbbs;

import android.util.Log;

import selnotia.imgtop.R;

import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;

import org.json.JSONObject;

/**
 * 赞的请求回调
 *
 */
class PraiseStatusCallback extends CacheAwareCallback<String> {
    final LbbsPostViewActivity activity;

    PraiseStatusCallback(LbbsPostViewActivity lbbspostviewactivity) {
        activity = lbbspostviewactivity;
    }

    @Override
    public void onFailure(HttpException error, String message) {
        Log.e("赞的查询", "赞的查询失败，原因：" + message);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        super.onSuccess(responseInfo);
        String response = responseInfo.result;
        Log.e("LbbsPostViewActivity赞的查询", "" + response);
        try {
            JSONObject json = new JSONObject(response);
            if (json != null && json.getBoolean("ret")) {

                // getBoolean throws when isSupport is absent, so neither map is written in that
                // case. If only isCollect is missing, praisedMap has already been updated by the
                // time the catch runs.
                if (json.getBoolean("isSupport") == true) {
                    activity.praisedMap.put(activity.postInfo.postId, true);
                    activity.zanIcon.setBackgroundResource(R.drawable.praise_btn_off);
                } else {
                    activity.praisedMap.put(activity.postInfo.postId, false);
                }
                if (json.getBoolean("isCollect") == true) {
                    activity.collectedMap.put(activity.postInfo.postId, true);
                } else {
                    activity.collectedMap.put(activity.postInfo.postId, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
