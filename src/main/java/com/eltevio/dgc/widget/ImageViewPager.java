/*
 * ViewPager for full-size images whose paging can be switched off while an image is zoomed.
 */
package com.eltevio.dgc.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 看大图的翻页：interceptFlag 为 false 时（图片放大着）滑动留给图片，不翻页 */
public class ImageViewPager extends ViewPager {

    /**
     * Starts as true, so paging works until setInterceptFlag(false) is called.
     */
    boolean interceptFlag = true;

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptFlag(boolean flag) {
        interceptFlag = flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is false, both methods return false, so the pager neither takes the
        // gesture nor turns the page, and the touch stays with the child image.
        return interceptFlag && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return interceptFlag && super.onTouchEvent(ev);
    }
}
