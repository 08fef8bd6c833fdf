/*
 * Handles the server reply to a like or unlike request sent by PraiseHelper. It updates the shared
 * praisedMap, the post's praise count and the LikeView. It tells the two cases apart by the map
 * entry for the post, which togglePraise also used to pick the URL. Every path through the class
 * ends by setting the helper's idle flag back to true, so the next toggle is accepted.
 */
package com.eltevio.dgc.actions;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.HttpCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

class PraiseCallback extends HttpCallback {
    final PraiseHelper owner;
    PraiseCallback(PraiseHelper r) {
        owner = r;
    }

    @Override
    public void onResponse(ResponseInfo response) {
        Gson gson = new Gson();
        ResultApi praiseOpApi = gson.fromJson((String) response.result, ResultApi.class);
        DebugLog.debug("" + response.result);
        if (praiseOpApi == null) {
            // A null parse is routed to onError, which only releases the idle lock.
            onError(null, "数据解析异常");
            return;
        }

        if (praiseOpApi.isRet()) {
            // While idle is false togglePraise sends nothing, so this matches the request chosen
            // for this post.
            ActFlag flag = owner.praisedMap.get(owner.post.getPost_id());
            if (flag != null && flag.isPraise()) {
                //取消点赞成功
                {
                    owner.praisedMap.remove(owner.post.getPost_id());
                    // If praise_num cannot be parsed, parseInt throws. The map entry is already
                    // removed, but the view and count stay unchanged.
                    try {
                        int pn = Integer.parseInt(owner.post.getPraise_num());
                        // Keeps the count from going negative: a stored "0" becomes 1 and is shown
                        // as "0".
                        if (pn <= 0) {
                            pn = 1;
                        }
                        owner.view.setLiked(false);
                        owner.view.setCount((pn - 1) + "");
                        owner.post.setPraise_num((pn - 1) + "");
                    } catch (Exception e) {}
                }

            } else {
                //点赞成功
                if (flag == null) {
                    // The first like of a post creates its entry; an existing entry with isPraise
                    // false is reused.
                    flag = new ActFlag();
                    flag.setPost_id(owner.post.getPost_id());
                }
                flag.setPraise(true);
                owner.praisedMap.put(owner.post.getPost_id(), flag);
                try {
                    int pn = Integer.parseInt(owner.post.getPraise_num());
                    owner.view.setCount((pn + 1) + "");
                    owner.view.setLiked(true);
                    owner.post.setPraise_num((pn + 1) + "");
                } catch (Exception e) {}
            }
        } else {
            Toast.makeText(owner.context, "" + praiseOpApi.getMsg(), Toast.LENGTH_SHORT).show();
        }
        owner.idle = true;
    }

    @Override
    public void onError(HttpException error, String s) {
       // Network errors show nothing; only the lock is released.
       owner.idle = true;
    }
}
