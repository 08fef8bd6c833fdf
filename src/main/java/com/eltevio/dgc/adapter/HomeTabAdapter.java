/*
 * Supplies the ScrollingTabs widget with one text tab per entry of the tab list. Each tab is
 * inflated from home_tab_item and labelled with the entry's tab name. The list is kept as given,
 * not copied.
 */
package com.eltevio.dgc.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.eltevio.dgc.entity.ScrollTabsEntity;
import com.ixmerel.tools.widget.ScrollingTabs;

import selnotia.imgtop.R;

import java.util.List;

/**
 * 首页滚动标签的视图
 */
public class HomeTabAdapter implements ScrollingTabs.TabAdapter {

    private final Activity activity;
    private final List<ScrollTabsEntity> tabs;

    public HomeTabAdapter(Activity activity, List<ScrollTabsEntity> tabs) {
        this.activity = activity;
        this.tabs = tabs;
    }

    @Override
    public View getView(int position) {
        // Inflated with no parent so the widget can attach it; the layout's root must be a
        // TextView or the cast fails.
        TextView tab = (TextView) activity.getLayoutInflater().inflate(R.layout.home_tab_item, null);
        tab.setText(tabs.get(position).getTab_name());
        return tab;
    }
}
