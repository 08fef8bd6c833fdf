/*
 * Hides the waterfall adapter's open item menu as soon as the user starts dragging the list.
 */
package com.eltevio.dgc.fragment;

import android.widget.AbsListView;

/**
 * 滚动瀑布流时收起打开的操作菜单
 */
class WaterfallScrollListener implements AbsListView.OnScrollListener {
    final KindPostListFragment fragment;

    WaterfallScrollListener(KindPostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the start of a finger drag counts; flings and the return to idle leave the menu
        // alone.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            fragment.adapter.hideOpenMenu();
        }
    }

    /**
     * Scroll positions are not needed here, so this callback is empty.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
