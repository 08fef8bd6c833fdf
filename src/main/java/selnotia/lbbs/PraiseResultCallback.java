/*
 * Applies the result of a praise or un-praise request to one reply row. The JSON body is mapped to
 * ResultApi; when it reports success the reply's praised flag and count are flipped and the row's
 * icon and counter are updated in place. The new state is stored in the adapter's stateById map so
 * later getView and sendPraise calls see it without reloading the list. A failed result or a
 * network error shows the message as a toast.
 */
package selnotia.lbbs;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.DrawableUtil;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import selnotia.imgtop.R;

class PraiseResultCallback extends CacheAwareCallback<String>  {
    final ReplyListAdapter owner;
    final PostItem reply;
    final ReplyListAdapter.ViewHolder holder;

    PraiseResultCallback(ReplyListAdapter owner, PostItem reply, ReplyListAdapter.ViewHolder holder) {
        this.owner = owner;
        this.reply = reply;
        this.holder = holder;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        super.onSuccess(response);
        ResultApi ret = null;
        // The body is parsed with Gson before logging, so a body Gson cannot map throws here.
        ret = new Gson().fromJson(response.result, ResultApi.class);
        DebugLog.debug(response.result);
        if (ret.isRet()) {
            // The direction is taken from the cached entry when one exists, since the cached state
            // is newer than the item loaded with the list.
            PostItem tmpPost= owner.stateById.get(reply.id);
            if (tmpPost!=null){
                // Example: a reply with praised false and count 4 becomes praised true with count
                // 5, and the counter shows "5".
                if (!tmpPost.praised) {
                    Toast.makeText(owner.context, "已赞", Toast.LENGTH_SHORT).show();
                    reply.praised = true;
                    reply.praiseCount++;
                    // The same reply object is stored, so the cache and the list item share one
                    // state.
                    owner.stateById.put(reply.id, reply);

                    holder.zanIcon.setBackgroundResource(R.drawable.oc_posts_zan2_ico);
                    // This drawable replaces the background set on the line above.
                    holder.zanIcon.setBackgroundDrawable(DrawableUtil.getDrawable("oc_posts_zan2_ico"));
                    holder.zanText.setText("" + reply.praiseCount);
                } else {
                    Toast.makeText(owner.context, "取消赞", Toast.LENGTH_SHORT).show();
                    reply.praised = false;
                    // Example: praised true with count 5 becomes praised false with count 4.
                    reply.praiseCount--;
                    owner.stateById.put(reply.id, reply);
                    holder.zanIcon.setBackgroundResource(R.drawable.post_details_z1);
                    holder.zanText.setText("" + reply.praiseCount);
                }
            }else{
                // Without a cached entry the reply's own flag decides; the steps are the same as
                // in the cached branch.
                if (!reply.praised) {
                    Toast.makeText(owner.context, "已赞", Toast.LENGTH_SHORT).show();
                    reply.praised = true;
                    reply.praiseCount++;
                    owner.stateById.put(reply.id, reply);

                    holder.zanIcon.setBackgroundResource(R.drawable.oc_posts_zan2_ico);
                    holder.zanIcon.setBackgroundDrawable(DrawableUtil.getDrawable("oc_posts_zan2_ico"));
                    holder.zanText.setText("" + reply.praiseCount);
                } else {
                    Toast.makeText(owner.context, "取消赞", Toast.LENGTH_SHORT).show();
                    reply.praised = false;
                    reply.praiseCount--;
                    owner.stateById.put(reply.id, reply);
                    holder.zanIcon.setBackgroundResource(R.drawable.post_details_z1);
                    holder.zanText.setText("" + reply.praiseCount);
                }
            }
        } else {
            // The server's message is appended to "" so a null message shows as text instead of
            // failing.
            Toast.makeText(owner.context, ret.getMsg() + "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(HttpException error,String message) {
        // The base class handles the failure before the toast is shown.
        super.onFailure(error, message);
        Toast.makeText(owner.context, message + "", Toast.LENGTH_SHORT).show();
    }
}
