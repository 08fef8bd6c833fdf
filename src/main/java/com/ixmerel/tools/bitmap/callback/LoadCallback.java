/*
 * Callback hooks for one image load, invoked on the main thread. Subclasses override only what
 * they need; the default completion puts the bitmap onto the view.
 */
package com.ixmerel.tools.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixmerel.tools.bitmap.config.DisplayConfig;

/**
 * 图片加载回调，在主线程调用。默认把图片设到 view 上：ImageView 设为图片，其它 View 设为背景。
 */
public abstract class LoadCallback {

    /** 开始从磁盘或网络加载。 */
    public void onLoadStarted(View view, String url, DisplayConfig config) {
    }

    /**
     * The view's type picks the target. An ImageView gets the bitmap as its image, and any other
     * view gets it wrapped as a background drawable. An override that skips super leaves the view
     * untouched.
     */
    public void onLoadCompleted(View view, String url, Bitmap bitmap, DisplayConfig config, LoadSource source) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    /** 地址为空、下载或解码失败；view 保持原样。 */
    public void onLoadFailed(View view, String url) {
    }
}
