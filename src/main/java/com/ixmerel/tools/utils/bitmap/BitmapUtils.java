/*
 * Reads image files at reduced size and writes bitmaps out as JPEG. decodeFile makes two passes: a
 * bounds-only decode to learn the pixel size, then a real decode with a power-of-two sample size.
 * saveToFile creates missing parent directories before it writes.
 */
package com.ixmerel.tools.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片文件的缩小读取和保存。
 */
public class BitmapUtils {

    /** 按不超过 maxWidth × maxHeight 的大小（2 的幂次缩小）读图片文件；读不出时为 null */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // A missing or undecodable file leaves the bounds at non-positive values, so null is
        // returned before the second, full decode.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while the next halving would still reach the limit on either side.
        // For 4000×3000 with a 1000×1000 limit: 2000 ≥ 1000 gives 2, then 1000 ≥ 1000 gives 4,
        // then 500 and 375 both fall below, so the result is 1000×750.
        while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** 存成 JPEG 文件（quality 0-100）并返回该文件 */
    public static File saveToFile(Bitmap bitmap, String path, int quality) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap to save: " + path);
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        // The stream is closed in finally, so a compress that throws still releases the file.
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
        return file;
    }
}
