/*
 * Handles the reply for a channel's post list in KindPostListFragment. The body is parsed into
 * PostsCollectionApi, and the fragment's refreshing flag decides the next step: replace the
 * adapter's posts and finish the refresh, or append them and finish the load-more. A false ret
 * stops the refresh and shows either the no-more footer or the server's message. Network errors
 * show a prefixed message.
 */
package com.eltevio.dgc.fragment;

import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.util.http.HttpCallback;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;

import java.util.Objects;

/**
 * 频道帖子（img_bbs_posts）的结果：刷新时替换，加载更多时追加
 */
class KindPostsCallback extends HttpCallback {
    final KindPostListFragment fragment;

    KindPostsCallback(KindPostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ResponseInfo response) {
        PostsCollectionApi api;
        try {
            // Gson returns null for an empty body. requireNonNull turns that into an exception, so
            // it is caught here with Gson's own parse errors.
            api = Objects.requireNonNull(new Gson().fromJson((String) response.result, PostsCollectionApi.class));
        } catch (RuntimeException e) {
            fragment.listView.setDataError("服务器返回数据有误,无法解析");
            return;
        }
        if (api.isRet()) {
            // Set by the fragment. It chooses between a pull-to-refresh, where posts are replaced,
            // and a load-more, where posts are appended.
            if (fragment.refreshing) {
                fragment.listView.refreshSuccess();
                fragment.adapter.setPosts(api.getList(), api.getAct_flag());
            } else {
                fragment.listView.stopLoadMore();
                fragment.adapter.addPosts(api.getList(), api.getAct_flag());
            }
            // Loading more is switched back on after every successful page.
            fragment.listView.setPullLoadEnable(true);
        } else {
            fragment.listView.stopRefresh();
            // not_have marks the end of the list rather than an error, so the footer says there is
            // nothing more.
            if (api.isNot_have()) {
                fragment.listView.showNoMore();
            } else {
                // The "" prefix turns a null msg into the text "null" instead of passing null.
                fragment.listView.setDataError("" + api.getMsg());
            }
        }
    }

    @Override
    public void onError(HttpException error, String msg) {
        fragment.listView.stopRefresh();
        fragment.listView.setDataError("加载失败：" + msg);
    }
}
