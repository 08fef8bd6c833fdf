/*
 * Keeps a row of tab views in a horizontal scroll view in step with a ViewPager. Tabs are built
 * only in setTabAdapter, and buildTabs needs the pager, its adapter and a TabAdapter, so
 * setViewPager must be called first. Selection flows both ways: page changes reach onPageSelected
 * through the pager listener, and a tab click sets the pager's current item and then selects
 * directly. setTabWidth and setEqualWidth reapply layout params to the tabs that already exist.
 */
package com.ixmerel.tools.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 与 ViewPager 绑定的横向滚动标签栏：每页一个标签，点击标签切换页面，翻页时选中对应标签。
 */
public class ScrollingTabs extends HorizontalScrollView {

    /** 为每一页提供标签视图，视图外观随 isSelected() 变化 */
    public interface TabAdapter {
        View getView(int position);
    }

    /**
     * The only child of the scroll view, holding one tab per page in page order, so a child index
     * equals a page position.
     */
    private final LinearLayout tabsLayout;
    private ViewPager viewPager;
    private TabAdapter tabAdapter;
    private int tabWidth;
    private boolean equalWidth;

    /**
     * Kept as a field so the same instance can be removed from the previous pager in setViewPager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            ScrollingTabs.this.onPageSelected(position);
        }
    };

    public ScrollingTabs(Context context) {
        this(context, null);
    }

    public ScrollingTabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the tab row to at least the bar's width, which the equal-width
        // weights need in order to divide the space.
        setFillViewport(true);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 绑定 ViewPager：监听翻页并选中标签；标签在 setTabAdapter 时按页数建立 */
    public void setViewPager(ViewPager pager) {
        // Unhooks the old pager so it stops driving selection here. The existing tabs stay
        // unchanged until setTabAdapter runs again.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
    }

    /** 设置标签适配器并按页数重建标签 */
    public void setTabAdapter(TabAdapter adapter) {
        tabAdapter = adapter;
        buildTabs();
    }

    /** 标签宽度（像素），0 表示按内容 */
    public void setTabWidth(int width) {
        tabWidth = width;
        applyTabParams();
    }

    /** 标签是否均分宽度 */
    public void setEqualWidth(boolean equal) {
        equalWidth = equal;
        applyTabParams();
    }

    /** 选中第 position 个标签并把它滚动到可见处 */
    public void onPageSelected(int position) {
        View selected = null;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            View tab = tabsLayout.getChildAt(i);
            // Every tab is updated, so exactly one is selected when position is in range and none
            // is selected when it is not.
            tab.setSelected(i == position);
            if (i == position) {
                selected = tab;
            }
        }
        // Skipped before the first layout, while the width is 0. The scroll centres the tab: a 100
        // px tab at left 500 in a 300 px bar scrolls to 500 − (300 − 100) / 2 = 400.
        if (selected != null && getWidth() > 0) {
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    private void buildTabs() {
        // Old tabs are removed first, so an incomplete setup leaves the bar empty.
        tabsLayout.removeAllViews();
        if (tabAdapter == null || viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            View tab = tabAdapter.getView(i);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The direct call selects and scrolls even when the page is already current
                    // and the pager reports no change.
                    viewPager.setCurrentItem(position);
                    onPageSelected(position);
                }
            });
            tabsLayout.addView(tab);
        }
        applyTabParams();
        // Marks the pager's current page once the tabs exist.
        onPageSelected(viewPager.getCurrentItem());
    }

    private void applyTabParams() {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            LinearLayout.LayoutParams lp;
            // Equal width takes priority over a fixed tabWidth. Each tab gets weight 1 with width
            // 0, so four tabs in a 400 px bar are 100 px each.
            if (equalWidth) {
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            } else if (tabWidth > 0) {
                lp = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            tabsLayout.getChildAt(i).setLayoutParams(lp);
        }
    }
}
