/*
 * Sizes an ImageView to a given image aspect ratio. Each setter stores one image dimension and
 * requests layout. Once both dimensions are positive, onMeasure replaces the measured height.
 */
package com.ixmerel.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按给定的图片宽高比显示的 ImageView：宽度由布局决定，高度 = 宽度 × 图片高 / 图片宽。
 */
public class ScaleImageView extends ImageView {

    private int imageWidth;
    private int imageHeight;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 图片的原始宽度 */
    public void setImageWidth(int width) {
        imageWidth = width;
        requestLayout();
    }

    /** 图片的原始高度 */
    public void setImageHeight(int height) {
        imageHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until both dimensions are set, the normal ImageView measurement stands.
        if (imageWidth > 0 && imageHeight > 0) {
            // With an UNSPECIFIED width the spec's size carries no meaning, so the width that
            // ImageView itself measured is used.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
            // Long arithmetic keeps width × imageHeight from overflowing int. For a 1080 px wide
            // view and a 400×300 image, the height is 1080 × 300 / 400 = 810.
            setMeasuredDimension(width, (int) ((long) width * imageHeight / imageWidth));
        }
    }
}
