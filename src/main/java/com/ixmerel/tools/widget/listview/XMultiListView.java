/*
 * Wraps any adapter it is given in a MultiColumnAdapter with two columns and 6 dp spacing. Refresh
 * and load-more behaviour is left to XListView.
 */
package com.ixmerel.tools.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.ixmerel.tools.adapter.MultiColumnAdapter;

/**
 * 两列的 XListView（瀑布流）：适配器的项按两列排成行，下拉刷新与加载更多同 XListView。
 */
public class XMultiListView extends XListView {

    public XMultiListView(Context context) {
        super(context);
    }

    public XMultiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        int spacing = (int) (6 * getResources().getDisplayMetrics().density);
        // The adapter passed in must be a BaseAdapter; anything else fails the cast.
        super.setAdapter(new MultiColumnAdapter(getContext(), (BaseAdapter) adapter, 2, spacing));
    }
}
