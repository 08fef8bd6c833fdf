/*
 * ViewPager adapter over a fixed list of ready-made views. instantiateItem adds the view at a
 * position to the container and returns that view as the page key. isViewFromObject matches pages
 * by identity, and destroyItem removes the view again. Views are reused from the list and never
 * recreated.
 */
package com.eltevio.dgc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以 View 为页的 ViewPager 适配器
 */
public class PageAdapter extends PagerAdapter {

    private final List<View> pageViews;

    public PageAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem has to remove it before the pager adds
        // it again.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
