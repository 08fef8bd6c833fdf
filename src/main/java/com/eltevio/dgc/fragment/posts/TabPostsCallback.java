/*
 * Parses one page of tab posts from the server's JSON and applies it to the list of the owning
 * TabPostsFragment. A body that fails to parse, or parses to null, becomes a failed result with a
 * message, so a single branch handles both cases. On success, the fragment's firstLoad flag
 * decides whether the items replace the list or are appended, and the adapter's concrete type
 * decides which adapter method is called. A transport failure stops both the refresh and load-more
 * indicators and shows the message.
 */
package com.eltevio.dgc.fragment.posts;

import com.google.gson.Gson;
import com.eltevio.dgc.adapter.HotPostsAdapter;
import com.eltevio.dgc.adapter.PostListAdapter;
import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;

import java.util.Objects;

/** 导航栏tab帖子回调
 */
class TabPostsCallback extends CacheAwareCallback<String> {

    final TabPostsFragment fragment;

    TabPostsCallback(TabPostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        super.onSuccess(response);
        Gson gson = new Gson();
        PostsCollectionApi collectionApi;
        try {
            // requireNonNull sends a null parse, such as one from an empty body, down the same
            // error path as malformed JSON.
            collectionApi = Objects.requireNonNull(gson.fromJson(response.result, PostsCollectionApi.class));
        } catch (Exception e) {
            collectionApi = new PostsCollectionApi();
            collectionApi.setRet(false);
            collectionApi.setMsg("服务器返回数据有误,无法解析");
        }
        // Load-more is re-enabled on every parsed response, which undoes the disable done in
        // onRefresh.
        fragment.listView.setPullLoadEnable(true);
        if (collectionApi.isRet()) {
            if (fragment.firstLoad) {
                fragment.listView.refreshSuccess();
                // Cleared so that later pages from onLoadMore are appended instead of replacing
                // the list.
                fragment.firstLoad = false;
                // Any adapter that is not a PostListAdapter is cast to HotPostsAdapter, which is
                // the adapter TabPostsFragment creates in every other case.
                if (fragment.adapter instanceof PostListAdapter) {
                    ((PostListAdapter) fragment.adapter).setPosts(collectionApi.getList());
                }else{
                    ((HotPostsAdapter) fragment.adapter).setItems(collectionApi.getList(), collectionApi.getAct_flag());
                }
            } else {
                fragment.listView.stopLoadMore();
                if (fragment.adapter instanceof PostListAdapter) {
                    ((PostListAdapter) fragment.adapter).addPosts(collectionApi.getList());
                } else if(fragment.adapter instanceof HotPostsAdapter){
                    ((HotPostsAdapter) fragment.adapter).appendItems(collectionApi.getList(), collectionApi.getAct_flag());
                }
            }
        } else {
            fragment.listView.stopRefresh();
            // not_have separates an exhausted list from a real error: the first shows the no-more
            // footer, the second shows the server's message.
            if (collectionApi.isNot_have()) {
                fragment.listView.showNoMore();
            } else {
                fragment.listView.setDataError(collectionApi.getMsg() + "");
            }
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        fragment.listView.stopRefresh();
        fragment.listView.stopLoadMore();
        fragment.listView.setPullLoadEnable(true);
        // Appending "" turns a null message into the text "null" instead of passing null.
        fragment.listView.setDataError(msg + "");

    }
}
