/*
 * Turns a cached or network response for a page of channel posts into changes on the owning
 * fragment's list. The JSON body is parsed into a posts API object, and a parse failure becomes an
 * object that carries only an error message, so it takes the normal failure path. On success, the
 * fragment's refreshing flag decides whether the adapter's items are replaced or appended to. On a
 * failed result the list shows either a no-more footer or the message.
 */
package com.eltevio.dgc.fragment;

import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;

import java.util.Objects;

/**
 * 频道帖子的结果（缓存的或网络的）
 */
class PostsLoadCallback extends CacheAwareCallback<String> {

    /**
     * The fragment whose list view, adapter and refreshing flag this callback reads and drives;
     * the callback keeps no state of its own.
     */
    final PostsCollectionFragment fragment;

    PostsLoadCallback(PostsCollectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        super.onSuccess(response);
        PostsCollectionApi api;
        try {
            // Gson returns null for an empty body, and requireNonNull turns that null into an
            // exception so it lands in the catch.
            api = Objects.requireNonNull(new Gson().fromJson(response.result, PostsCollectionApi.class));
        } catch (Exception e) {
            api = new PostsCollectionApi();
            api.setMsg("服务器返回数据有误,无法解析");
        }
        // Load-more is re-enabled on every response, failed ones included, so the user can pull
        // again.
        fragment.listView.setPullLoadEnable(true);
        if (api.isRet()) {
            if (fragment.refreshing) {
                fragment.listView.refreshSuccess();
                fragment.adapter.setItems(api.getList(), api.getAct_flag());
            } else {
                fragment.listView.stopLoadMore();
                fragment.adapter.appendItems(api.getList(), api.getAct_flag());
            }
        } else {
            fragment.listView.stopRefresh();
            fragment.listView.stopLoadMore();
            if (api.isNot_have()) {
                fragment.listView.showNoMore();
            } else {
                // Appending an empty string means a null message is shown as the text null instead
                // of being passed as null.
                fragment.listView.setDataError(api.getMsg() + "");
            }
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        fragment.listView.stopRefresh();
        fragment.listView.stopLoadMore();
        // A null msg likewise becomes the text null.
        fragment.listView.setDataError(msg + "");
    }
}
