/*
 * Stops the hot page's banner from scrolling on the list's up callback and restarts it on the down
 * callback.
 */
package com.eltevio.dgc.fragment.posts;

import com.ixmerel.tools.widget.listview.XListView;

/** 上滑浏览帖子时暂停图片轮播，下滑回到顶部时继续
 */
class HomeHotUpDownListener implements XListView.XListViewUpDownListener {

    final HomeHotFragment fragment;

    HomeHotUpDownListener(HomeHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUp() {
        fragment.bannerLayout.stopScroll();
    }

    @Override
    public void onDown() {
        fragment.bannerLayout.startScroll();
    }
}
