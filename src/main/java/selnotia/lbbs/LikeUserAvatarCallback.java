/*
 * Handles the response listing the users who liked a post. On success it parses the JSON, rebuilds
 * the activity's imageUrls and users lists from scratch, then fills up to three avatar views from
 * the first entries. A failure only logs and toasts the message.
 */
package selnotia.lbbs;

import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.UserInfo;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;

import selnotia.imgtop.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class LikeUserAvatarCallback extends CacheAwareCallback<String> {
    final LbbsPostViewActivity activity;
    final ImageView[] views;
    final ImageLoader imageLoader;

    LikeUserAvatarCallback(LbbsPostViewActivity activity, ImageView[] views, ImageLoader imageLoader) {
        this.activity = activity;
        this.views = views;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onFailure(HttpException error, String message) {
        Log.e("请求失败","获取赞该帖的用户信息失败，原因：" + message);
        Toast.makeText(activity, "获取赞该帖的用户信息失败，原因：" + message, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onSuccess(ResponseInfo<String> response) {
        super.onSuccess(response);
        Log.e("获取赞该帖的用户信息", response.result + "");
        try {
            JSONObject json = new JSONObject(response.result);
            // Both lists are replaced before parsing, so a response with ret false leaves them
            // empty, and a parse error partway leaves them partly filled.
            activity.imageUrls = null;
            activity.imageUrls = new ArrayList<String>();
            activity.users = null;
            activity.users = new ArrayList<UserInfo>();
            if (json != null && json.getBoolean("ret")) {
                JSONArray array = json.getJSONArray("list");
                // Each item supplies img_id and uid. The image id goes both into imageUrls and
                // into the UserInfo tx id, so the two lists stay index-aligned.
                for (int i = 0; array != null && i < array.length(); i++) {
                    activity.imageUrls.add(array.getJSONObject(i).getString("img_id"));
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUid(array.getJSONObject(i).getString("uid"));
                    userInfo.setTx_id(array.getJSONObject(i).getString("img_id"));
                    activity.users.add(userInfo);
                }
            }
            // At most the first three ids are shown: with five likers only views 0 to 2 are
            // filled, and with two likers only views 0 and 1.
            if (activity.imageUrls.size() >= 3) {
                for (int j = 0; j < 3; j++) {
                    // An image id of "0" or the text "null" means no avatar, so the default head
                    // drawable is set as the background instead of loading a URL.
                    if (!activity.imageUrls.get(j).equals("0") && !activity.imageUrls.get(j).equals("null")) {
                        String url = ImageUrls.getUrl(activity, R.string.comm_cut_img_url, activity.imageUrls.get(j));
                        imageLoader.display(views[j], url);
                    } else {
                        views[j].setBackgroundResource(R.drawable.default_head);
                    }
                }
            } else {
                for (int j = 0; j < activity.imageUrls.size(); j++) {
                    if (!activity.imageUrls.get(j).equals("0") && !activity.imageUrls.get(j).equals("null")) {
                        String url = ImageUrls.getUrl(activity, R.string.comm_cut_img_url, activity.imageUrls.get(j));
                        imageLoader.display(views[j], url);
                    } else {
                        views[j].setBackgroundResource(R.drawable.default_head);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
