/*
 * Connects the nearby user list's refresh and load-more to FriendListActivity: each sets the
 * activity's shared nearPageIndex and then calls loadNearbyUsers.
 */
package com.eltevio.dgc.activity;

import com.ixmerel.tools.widget.listview.XListView;

/**
 * 附近的人列表的刷新和加载更多
 */
class NearUserListViewListener implements XListView.XListViewListener {
    final FriendListActivity activity;

    NearUserListViewListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.nearPageIndex = 0;
        activity.loadNearbyUsers();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the call, so loadNearbyUsers reads the next page index.
        activity.nearPageIndex++;
        activity.loadNearbyUsers();
    }
}
