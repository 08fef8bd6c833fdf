/*
 * Decodes a local image shrunk by a power-of-two sample so that it fits a target size.
 */
package com.eltevio.dgc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 本地图片的解码
 */
public class ImageUtil {

    public enum ScaleType {
        /** 按 2 的幂缩小采样，直到放得进给定的宽高 */
        FIT
    }

    /** 解码 path 的图片，缩小到不超过 width×height；不是图片时为 null */
    public static Bitmap decodeBitmap(String path, int width, int height, ScaleType scaleType) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Bounds of zero or less mean the file could not be read as an image.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles until both sides fit: a 1000×800 image with a 300×300 target goes 1,
        // 2, 4, giving 250×200.
        while (opts.outWidth / sample > width || opts.outHeight / sample > height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
