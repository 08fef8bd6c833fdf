/*
 * Single-method callback that receives a loaded bitmap.
 */
package com.selnotia.imagecache;

import android.graphics.Bitmap;

/**
 * 图片加载完成（在主线程回调）。
 */
public interface ImageCallback {
    void onImageLoaded(Bitmap bitmap);
}
