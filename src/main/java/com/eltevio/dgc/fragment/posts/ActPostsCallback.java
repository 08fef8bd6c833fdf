/*
 * Shows one page of activity posts in the fragment's adapter, replacing the items on the first
 * load and appending them afterwards.
 */
package com.eltevio.dgc.fragment.posts;

import com.eltevio.dgc.entity.api.PostsCollectionApi;

/** 活动帖子的结果
 */
class ActPostsCallback extends PostsPageCallback {

    final ActPostsFragment fragment;

    ActPostsCallback(ActPostsFragment fragment) {
        super(fragment.listView);
        this.fragment = fragment;
    }

    @Override
    boolean showPage(PostsCollectionApi api, boolean fromCache) {
        boolean first = fragment.firstLoad;
        if (first) {
            fragment.adapter.setItems(api.getList());
            // A cached page keeps firstLoad true. So the cache sets the items, the network page
            // sets them again and clears the flag, and the next page appends.
            fragment.firstLoad = fromCache;// 缓存之后还有网络的结果
        } else {
            fragment.adapter.appendItems(api.getList());
        }
        return first;
    }
}
