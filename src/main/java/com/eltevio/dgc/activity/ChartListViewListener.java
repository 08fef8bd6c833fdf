/*
 * Connects the chat list's pull-to-refresh and load-more to FriendListActivity: each sets the
 * activity's shared pageIndex and then calls loadMessages.
 */
package com.eltevio.dgc.activity;

import com.ixmerel.tools.widget.listview.XListView;

/**
 * 聊天列表的刷新和加载更多
 */
class ChartListViewListener implements XListView.XListViewListener {
    final FriendListActivity activity;

    ChartListViewListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Reset before loading, so that loadMessages reads page 0.
        activity.pageIndex = 0;
        activity.loadMessages();
    }

    @Override
    public void onLoadMore() {
        activity.pageIndex++;
        activity.loadMessages();
    }
}
