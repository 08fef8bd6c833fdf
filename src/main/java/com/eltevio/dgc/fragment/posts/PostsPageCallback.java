/*
 * Base for post-list callbacks. Each response is parsed into a posts API object. The subclass then
 * places the page in its adapter through showPage, and the list view's refresh or load-more state
 * is settled from showPage's answer. Parse failures become an error object with a message. Failed
 * results and network errors end both refresh and load-more, then show a no-more footer or the
 * error text.
 */
package com.eltevio.dgc.fragment.posts;

import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.util.http.HttpCallback;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.widget.listview.XListView;

import java.util.Objects;

/** 帖子列表一页的结果：第一页换掉列表的内容，之后的页接在后面；没有更多或出错时在列表底部说明
 */
abstract class PostsPageCallback extends HttpCallback {

    final XListView listView;

    PostsPageCallback(XListView listView) {
        this.listView = listView;
    }

    /** 显示这一页的帖子，返回它是不是第一页 */
    abstract boolean showPage(PostsCollectionApi api, boolean fromCache);

    @Override
    public void onResponse(ResponseInfo response) {
        PostsCollectionApi api;
        try {
            // The cast expects a String body; requireNonNull sends a null parse result into the
            // catch.
            api = Objects.requireNonNull(new Gson().fromJson((String) response.result, PostsCollectionApi.class));
        } catch (Exception e) {
            api = new PostsCollectionApi();
            api.setMsg("服务器返回数据有误,无法解析");
        }
        listView.setPullLoadEnable(true);
        if (api.isRet()) {
            // A true answer ends a pull-to-refresh; a false answer ends a load-more.
            if (showPage(api, response.fromCache)) {
                listView.refreshSuccess();
            } else {
                listView.stopLoadMore();
            }
        } else {
            listView.stopRefresh();
            listView.stopLoadMore();
            if (api.isNot_have()) {
                listView.showNoMore();
            } else {
                listView.setDataError(api.getMsg() + "");
            }
        }
    }

    @Override
    public void onError(HttpException error, String msg) {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setDataError(msg + "");
    }
}
