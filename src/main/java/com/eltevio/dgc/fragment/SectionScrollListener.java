/*
 * Reacts only when the user starts a touch-driven scroll of SectionFragment's list, telling the
 * adapter to reset its scroll positions. Fling and idle states and onScroll calls are ignored.
 */
package com.eltevio.dgc.fragment;

import android.widget.AbsListView;

class SectionScrollListener implements AbsListView.OnScrollListener {
    final SectionFragment host;

    SectionScrollListener(SectionFragment host) {
        this.host = host;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState== AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
            host.adapter.resetScrollPositions();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
