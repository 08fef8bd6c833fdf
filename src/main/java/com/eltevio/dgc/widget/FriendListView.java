/*
 * ExpandableListView used to show friends in groups; it adds no behavior of its own.
 */
package com.eltevio.dgc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 分组显示好友的列表
 */
public class FriendListView extends ExpandableListView {

    public FriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
