/*
 * Handles the server reply to a remove-from-favorites request for the activity's current post.
 * When the JSON "ret" is true it shows a fixed success toast, clears the post's collected flag and
 * stores false for its post id in collectedMap. A false "ret" shows a fixed failure toast, and a
 * network failure shows the failure message.
 */
package selnotia.lbbs;

import android.widget.Toast;

import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONObject;

class PostFavoriteRemoveCallback extends CacheAwareCallback<String>  {

    final LbbsPostViewActivity activity;

    PostFavoriteRemoveCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(HttpException error, String message) {
        Toast.makeText(activity, "收藏取消失败，原因：" + message,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
        super.onSuccess(stringResponseInfo);

        DebugLog.debug("删除收藏是否成功? json: " + stringResponseInfo.result);

        try {

            JSONObject json = new JSONObject(stringResponseInfo.result);
            // A body that is not JSON or lacks "ret" throws into the catch, so neither toast
            // appears and the state stays as it was.
            if (json != null && json.getBoolean("ret")) {
                Toast.makeText(activity, "收藏取消成功", Toast.LENGTH_SHORT).show();
                activity.postInfo.collected = false;
                activity.collectedMap.put(activity.postInfo.postId,activity.postInfo.collected);
            } else {
                Toast.makeText(activity, "收藏取消失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
};
