/*
 * A BitmapDrawable that skips drawing while its bitmap is null or recycled, so a view holding it
 * draws nothing instead of failing after the loader frees the image.
 */
package com.selnotia.imagecache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * 持有一张图片的 Drawable；图片被加载器回收后不再画它（画已回收的图会抛异常）。
 */
public class BitmapHolderDrawable extends BitmapDrawable {

    public BitmapHolderDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            super.draw(canvas);
        }
    }
}
