/*
 * Adds long-press drag reordering to a GridView and delegates the data moves to a DragAdapter. On
 * ACTION_DOWN, dispatchTouchEvent posts a delayed runnable. If the finger stays within touch slop
 * until it fires, startDrag snapshots the item into a translucent overlay, cancels the children's
 * touch and hides the item. While dragging, every event is consumed here: moves reposition the
 * overlay and swap items when the finger crosses another position, and up or cancel calls
 * stopDrag, which resets the handler, overlay and hidden item.
 */
package com.ixmerel.tools.widget.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * 可长按拖动排序的 GridView：长按一项达到响应时间后，该项的图像跟随手指移动，
 * 经过别的项时通过 {@link DragAdapter} 交换数据，松手结束拖动。普通点击照常响应。
 */
public class DragGridView extends GridView {

    private long dragResponseMS = 1000;
    private boolean dragEnabled = true;
    private boolean dragging;
    /**
     * Adapter position of the dragged item. It is updated after each swap, so it follows the item
     * as it moves.
     */
    private int dragPosition = INVALID_POSITION;
    private int downX;
    private int downY;
    /**
     * Last pointer position seen. It serves as the drag start point because the long-press
     * runnable fires between touch events.
     */
    private int lastX;
    private int lastY;
    /**
     * Finger offset inside the grabbed item, which keeps the overlay at the same spot under the
     * finger as it moves.
     */
    private int offsetX;
    private int offsetY;
    private BitmapDrawable dragImage;
    private final int touchSlop;
    /**
     * Created on the constructing thread's looper, so the long-press runnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 长按多少毫秒后开始拖动 */
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }

    /** 是否正在拖动 */
    public boolean isDragging() {
        return dragging;
    }

    /** 是否允许长按拖动；false 时结束正在进行的拖动 */
    public void setDrag(boolean enable) {
        dragEnabled = enable;
        if (!enable) {
            stopDrag();
        }
    }

    /** 结束拖动：去掉跟随手指的图像，显示全部项 */
    public void stopDrag() {
        // Removing the pending runnable first stops a long press that is still counting down from
        // starting a drag after this call.
        handler.removeCallbacks(longPressRunnable);
        if (dragImage != null) {
            getOverlay().remove(dragImage);
            dragImage = null;
        }
        if (dragging) {
            dragging = false;
            // Passing -1 shows all items again. This is skipped if the current adapter is not a
            // DragAdapter.
            if (getAdapter() instanceof DragAdapter) {
                ((DragAdapter) getAdapter()).setHiddenItem(-1);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int action = ev.getActionMasked();
        // Once a drag has begun, GridView's own handling is bypassed and true is returned, so the
        // grid neither scrolls nor clicks until the drag ends.
        if (dragging) {
            if (action == MotionEvent.ACTION_MOVE) {
                onDragMove(x, y);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                stopDrag();
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // The position under the finger at press time. INVALID_POSITION, such as a touch
                // between items, arms no drag.
                dragPosition = pointToPosition(x, y);
                if (dragEnabled && dragPosition != INVALID_POSITION && getAdapter() instanceof DragAdapter) {
                    handler.postDelayed(longPressRunnable, dragResponseMS);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement beyond touch slop on either axis counts as a scroll, so the pending
                // drag is cancelled. With a slop of 16 px, a 20 px horizontal move cancels it.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                break;
            default:
                break;
        }
        // These are only updated outside a drag, because the dragging branch returns above.
        lastX = x;
        lastY = y;
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag() {
        // getChildAt takes an index among visible children, so the adapter position is offset by
        // the first visible position. A null result means the item has scrolled away.
        View item = getChildAt(dragPosition - getFirstVisiblePosition());
        if (item == null || !dragEnabled) {
            return;
        }
        dragging = true;
        int w = Math.max(1, item.getWidth());
        int h = Math.max(1, item.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(bitmap));
        dragImage = new BitmapDrawable(getResources(), bitmap);
        // 200 of 255 makes the floating copy partly transparent.
        dragImage.setAlpha(200);
        // The offset runs from the item's top-left to the finger. A finger at (130, 260) over an
        // item at (100, 200) gives (30, 60).
        offsetX = lastX - item.getLeft();
        offsetY = lastY - item.getTop();
        moveDragImage(lastX, lastY);
        getOverlay().add(dragImage);

        // 子项不再收到这次触摸，不会触发点击
        long now = SystemClock.uptimeMillis();
        // Dispatched through super, because this class's override would swallow it now that
        // dragging is true.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, lastX, lastY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();

        ((DragAdapter) getAdapter()).setHiddenItem(dragPosition);
    }

    private void moveDragImage(int x, int y) {
        int left = x - offsetX;
        int top = y - offsetY;
        // Bounds come from the snapshot's pixel size, so the overlay keeps the item's size
        // wherever it moves.
        dragImage.setBounds(left, top, left + dragImage.getBitmap().getWidth(),
                top + dragImage.getBitmap().getHeight());
        invalidate();
    }

    private void onDragMove(int x, int y) {
        if (dragImage != null) {
            moveDragImage(x, y);
        }
        int position = pointToPosition(x, y);
        // A swap happens only on entering a different valid position. Each swap moves the hidden
        // marker to the new slot, so the empty slot follows the finger.
        if (position != INVALID_POSITION && position != dragPosition) {
            DragAdapter adapter = (DragAdapter) getAdapter();
            adapter.reorderItems(dragPosition, position);
            adapter.setHiddenItem(position);
            dragPosition = position;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the pending runnable and the overlay when the view leaves its window.
        stopDrag();
        super.onDetachedFromWindow();
    }
}
