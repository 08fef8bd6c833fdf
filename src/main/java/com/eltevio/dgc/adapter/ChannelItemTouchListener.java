/*
 * Snaps a channel row's horizontal swipe fully open or fully shut when the finger lifts. On
 * ACTION_UP it compares the row's scroll offset with half the width of the delete panel. For
 * example, with a 200px panel an offset of 90 scrolls back to 0, while 120 scrolls to 200 and
 * records the scroll view in the adapter's openedScrollViews so that resetScrollPositions can
 * close it later.
 */
package com.eltevio.dgc.adapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * 频道触摸事件
 */
class ChannelItemTouchListener implements View.OnTouchListener {
    final SectionChannelAdapter adapter;

    ChannelItemTouchListener(SectionChannelAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                SectionChannelAdapter.ChannelViewHolder channelView = (SectionChannelAdapter.ChannelViewHolder) v.getTag();
                int scrollX = channelView.scrollView.getScrollX();
                int scrollWidth = channelView.deleteLayout.getWidth();
                if (scrollX < scrollWidth / 2) {
                    channelView.scrollView.smoothScrollTo(0, 0);
                } else {
                    channelView.scrollView.smoothScrollTo(scrollWidth, 0);
                    adapter.openedScrollViews.add(channelView.scrollView);
                }
                // Only the up event is consumed; every other action returns false and is left to
                // the view's normal handling.
                return true;

        }
        return false;
    }
}
