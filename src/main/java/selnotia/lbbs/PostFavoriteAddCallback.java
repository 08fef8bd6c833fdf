/*
 * Handles the server reply to an add-to-favorites request for the post shown in
 * LbbsPostViewActivity. On success it parses the JSON body, and when "ret" is true it marks the
 * post collected, shows the server's "msg", and records the state in the activity's collectedMap
 * keyed by post id. A false "ret" only shows the message. A network failure shows a toast with the
 * failure message.
 */
package selnotia.lbbs;

import android.widget.Toast;

import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONObject;

class PostFavoriteAddCallback extends CacheAwareCallback<String>  {

    final LbbsPostViewActivity activity;

    PostFavoriteAddCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(HttpException error, String message) {
        Toast.makeText(activity, "收藏失败，原因：" + message,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
        // The base callback runs first so its own success handling happens before the body is
        // parsed.
        super.onSuccess(stringResponseInfo);

        DebugLog.debug("--帖子收藏--" + stringResponseInfo.result);

        try {

            JSONObject json = new JSONObject(stringResponseInfo.result);
            // getBoolean throws if "ret" is missing, which lands in the catch and leaves the state
            // unchanged with no toast.
            if (json != null && json.getBoolean("ret")) {
                activity.postInfo.collected = true;
                Toast.makeText(activity, json != null ? json.getString("msg") : "收藏成功",
                        Toast.LENGTH_SHORT).show();
                // The map entry lets the collected state for this post id be looked up later
                // without asking the server.
                activity.collectedMap.put(activity.postInfo.postId, activity.postInfo.collected);
            } else {
                Toast.makeText(activity, json != null ? json.getString("msg") : "收藏失败",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
};
