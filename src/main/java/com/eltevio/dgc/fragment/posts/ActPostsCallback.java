package com.eltevio.dgc.fragment.posts;

import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.util.http.HttpCallback;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;

/** 活动帖子的结果
 */
class ActPostsCallback extends HttpCallback {

    final ActPostsFragment fragment;

    ActPostsCallback(ActPostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ResponseInfo response) {
        PostsCollectionApi api;
        try {
            api = new Gson().fromJson((String) response.result, PostsCollectionApi.class);
        } catch (Exception e) {
            api = new PostsCollectionApi();
            api.setMsg("服务器返回数据有误,无法解析");
        }
        fragment.listView.setPullLoadEnable(true);
        if (api.isRet()) {
            if (fragment.firstLoad) {
                fragment.listView.refreshSuccess();
                fragment.adapter.setItems(api.getList());
                fragment.firstLoad = response.fromCache;
            } else {
                fragment.listView.stopLoadMore();
                fragment.adapter.appendItems(api.getList());
            }
        } else {
            fragment.listView.stopRefresh();
            fragment.listView.stopLoadMore();
            if (api.isNot_have()) {
                fragment.listView.showNoMore();
            } else {
                fragment.listView.setDataError(api.getMsg() + "");
            }
        }
    }

    @Override
    public void onError(HttpException error, String msg) {
        fragment.listView.stopRefresh();
        fragment.listView.stopLoadMore();
        fragment.listView.setDataError(msg + "");
    }
}
