/*
 * Handles the server reply to a collect or report request for one post, marking that post in the
 * adapter's shared flag map on success so the adapter's popup texts and duplicate checks see the
 * new state. The reply text is parsed as JSON into a result object. A null parse result, a refused
 * result and a transport failure each end in a short toast.
 */
package com.eltevio.dgc.adapter;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

class CollectReportCallback extends CacheAwareCallback<String> {
    final HotPostsAdapter owner;
    final String postId;
    /**
     * 0 means collect and 1 means report; for any other value a successful reply changes nothing.
     */
    final int opType;

    CollectReportCallback(HotPostsAdapter hotPostsAdapter, String postId, int opType) {
        this.owner = hotPostsAdapter;
        this.postId = postId;
        this.opType = opType;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        super.onSuccess(responseInfo);
        ResultApi result = new Gson().fromJson(responseInfo.result, ResultApi.class);
        DebugLog.debug(responseInfo.result);
        if (result == null) {
            onFailure(null, "数据解析异常");
            return;
        }

        if (result.isRet()) { // 请求成功
            // An existing entry is reused so marks already set on it, such as a praise, are kept.
            ActFlag tmp = owner.flagMap.get(this.postId);
            if (opType == 0) { // 收藏
                if (tmp == null) {
                    tmp = new ActFlag();
                }
                tmp.setPost_id(this.postId);
                tmp.setCollect(true);
                owner.flagMap.put(this.postId, tmp);
            } else if (opType == 1) { // 举报
                if (tmp == null) {
                    tmp = new ActFlag();
                }
                tmp.setPost_id(this.postId);
                tmp.setReport(true);
                owner.flagMap.put(this.postId, tmp);
            }
        } else {
            Toast.makeText(owner.context, "" + result.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        // Concatenating with an empty string turns a null msg into the text "null" instead of
        // passing null to the toast.
        Toast.makeText(this.owner.context, "" + msg, Toast.LENGTH_SHORT).show();
    }
}
