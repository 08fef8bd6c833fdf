/*
 * RelativeLayout for a link area, with one static list of opened links that others clear on
 * refresh.
 */
package com.eltevio.superlink;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 超链接区域；links 记着打开过的链接，刷新页面时清空。
 */
public class SuperLinkRL extends RelativeLayout {

    /**
     * Static, so one list is shared by every instance in the process.
     */
    public static final List<String> links = new ArrayList<String>();

    public SuperLinkRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
