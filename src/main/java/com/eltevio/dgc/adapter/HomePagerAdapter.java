/*
 * Fragment pager adapter whose set of pages can be replaced at run time. setFragments copies the
 * new list and notifies the pager. Each item id comes from the fragment's identity, and positions
 * are looked up by object. Together these let the pager drop fragments that left the list and
 * create pages for new ones.
 */
package com.eltevio.dgc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页标签页面的适配器，标签重新加载时换上新的页面
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<Fragment>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        // Because the list is copied, later changes to the caller's list do not affect the pages
        // until setFragments is called again.
        this.fragments = new ArrayList<Fragment>(fragments);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter reuses an existing fragment by item id, so an identity-based id
        // keeps a new fragment at an old position from being mistaken for the old one.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        // POSITION_NONE makes the pager remove the page; a fragment still in the list reports its
        // current index.
        return position < 0 ? POSITION_NONE : position;
    }
}
