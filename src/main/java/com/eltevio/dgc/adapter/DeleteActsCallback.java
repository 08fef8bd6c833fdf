/*
 * Handles the server's answer to deleting one favourite from an ActsAdapter. On a true ret, the
 * item is removed from the adapter's actsList and the list is redrawn. Success and failure are
 * both reported with a toast on the adapter's context.
 */
package com.eltevio.dgc.adapter;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.ActsInfo;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;

/** 删除收藏的应答：成功时从列表里去掉这一条 */
class DeleteActsCallback extends CacheAwareCallback<String> {

    final ActsAdapter owner;
    final ActsInfo item;

    DeleteActsCallback(ActsAdapter owner, ActsInfo item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // The base class sees the response before it is parsed here.
        super.onSuccess(responseInfo);
        ResultApi status = new Gson().fromJson(responseInfo.result, ResultApi.class);
        // Gson returns null for an empty body, and that is treated as a parse failure.
        if (status == null) {
            onFailure(null, "数据解析异常");
            return;
        }
        if (status.isRet()) {
            // Removes by equals from the adapter's own list, then redraws the rows.
            owner.actsList.remove(item);
            owner.notifyDataSetChanged();
        }
        // On success only the server's msg is shown. On failure the same text gets a failure
        // prefix.
        Toast.makeText(owner.context, (status.isRet() ? "" : "删除收藏失败：") + status.getMsg(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        Toast.makeText(owner.context, "删除收藏失败：" + msg, Toast.LENGTH_SHORT).show();
    }
}
