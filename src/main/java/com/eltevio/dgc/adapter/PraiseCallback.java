/*
 * Applies the result of a praise or unpraise request for one post. On success it updates the
 * adapter's shared flag map, the post's stored praise count and, if the row still shows that post,
 * its visible count. Whether the request was a removal is decided by the flag captured when the
 * request was built, not by the map's current state. A null parse result, a refused result and a
 * transport error each end in a toast.
 */
package com.eltevio.dgc.adapter;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

class PraiseCallback extends CacheAwareCallback<String> {
    final HotPostsAdapter owner;
    final ActFlag flag;
    final String postId;
    final HotPostsAdapter.HotPostViewHolder holder;
    /**
     * The count read from the row's text when the request was sent; the new count is this plus or
     * minus one, so a request started from 12 shows 13 after an add.
     */
    final int praiseNum;
    final PostsSimpleInfo info;

    PraiseCallback(HotPostsAdapter owner, ActFlag flag, String postId, HotPostsAdapter.HotPostViewHolder holder, int praiseNum, PostsSimpleInfo info) {
        this.owner = owner;
        this.flag = flag;
        this.postId = postId;
        this.holder = holder;
        this.praiseNum = praiseNum;
        this.info = info;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        super.onSuccess(responseInfo);
        ResultApi api = new Gson().fromJson(responseInfo.result, ResultApi.class);
        DebugLog.debug(responseInfo.result);
        if (api == null) {
            onFailure(null, "数据解析异常");
            return;
        }

        if (api.isRet()) { // 请求成功
            if (this.flag != null && this.flag.isPraise()) { // 取消赞
                // Removing the entry makes the next praise click find no flag and send an add
                // request.
                owner.flagMap.remove(this.postId);
                // List rows reuse their holder, so the text changes only while the holder is still
                // bound to the same post object; the stored count is updated either way, so a
                // later rebind shows it.
                if (this.holder.info == this.info) { // 这一行仍是这个帖子
                    this.holder.goodTv.setText("赞" + (this.praiseNum - 1));
                }
                this.info.setPraise_num("" + (this.praiseNum - 1));
            } else { // 加赞
                ActFlag tmp = owner.flagMap.get(this.postId);
                if (tmp == null) {
                    tmp = new ActFlag();
                    tmp.setPost_id(this.postId);
                }
                tmp.setPraise(true);
                owner.flagMap.put(this.postId, tmp);
                if (this.holder.info == this.info) {
                    this.holder.goodTv.setText("赞" + (this.praiseNum + 1));
                }
                this.info.setPraise_num("" + (this.praiseNum + 1));
            }
        } else {
            Toast.makeText(owner.context, "" + api.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        Toast.makeText(this.owner.context, "" + msg, Toast.LENGTH_SHORT).show();
    }
}
