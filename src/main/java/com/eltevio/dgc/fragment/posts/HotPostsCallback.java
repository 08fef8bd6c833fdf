/*
 * Shows one page of hot posts together with the response's act_flag, replacing the items on the
 * first load and appending later pages.
 */
package com.eltevio.dgc.fragment.posts;

import com.eltevio.dgc.entity.api.PostsCollectionApi;

/** 热门帖子的结果
 */
class HotPostsCallback extends PostsPageCallback {

    final HomeHotFragment fragment;

    HotPostsCallback(HomeHotFragment fragment) {
        super(fragment.listView);
        this.fragment = fragment;
    }

    @Override
    boolean showPage(PostsCollectionApi api, boolean fromCache) {
        boolean first = fragment.firstLoad;
        if (first) {
            fragment.adapter.setItems(api.getList(), api.getAct_flag());
            // After cached data firstLoad stays true, so the network page replaces the cache
            // instead of appending to it.
            fragment.firstLoad = fromCache;// 缓存之后还有网络的结果
        } else {
            fragment.adapter.appendItems(api.getList(), api.getAct_flag());
        }
        return first;
    }
}
