/*
 * Clips ImageView drawing to a rounded rectangle that fills the view. The path is rebuilt on every
 * draw from the current size.
 */
package com.ixmerel.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角显示的 ImageView（如频道图标）：图像裁成圆角矩形，圆角半径为短边的 1/6。
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // For a 120×90 view the radius is 90 / 6 = 15 px. A zero-size view gets radius 0.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // restoreToCount removes the clip again, so drawing after this view's content is not
        // clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
