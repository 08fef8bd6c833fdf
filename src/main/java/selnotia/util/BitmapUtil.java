/*
 * Decodes images from a content Uri and fits them into a target box. decodeUri first reads only
 * the bounds, picks a power-of-two sample size, decodes again from a fresh stream, then passes
 * oversized results to scale. scale either center-crops or resizes with the aspect ratio kept, and
 * decodeUri recycles the decoded bitmap only when scale handed back a different object.
 */
package selnotia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * 按缩放方式处理图片：从 Uri 解码、缩放。
 */
public class BitmapUtil {

    /** FIT：保持宽高比，整张放进给定的宽高内；CROP：从中间裁出给定的宽高 */
    public enum FitMode {
        FIT, CROP
    }

    /** 缩放后的新图（与原图不是同一个对象） */
    public static Bitmap scale(Bitmap bitmap, int width, int height, FitMode mode) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        if (mode == FitMode.CROP) {
            // CROP never enlarges: each side is clamped to the source, e.g. cropping 800x600 to
            // 500x500 starts at x 150, y 50.
            int w = Math.min(width, bitmap.getWidth()), h = Math.min(height, bitmap.getHeight());
            return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        }
        // The smaller ratio makes both sides fit, e.g. 1000x500 into 400x400 gives ratio 0.4 and
        // 400x200; a ratio above 1 enlarges small images.
        double ratio = Math.min((double) width / bitmap.getWidth(), (double) height / bitmap.getHeight());
        // Max with 1 keeps a very thin image from rounding down to a zero-size side.
        int w = Math.max(1, (int) Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, (int) Math.round(bitmap.getHeight() * ratio));
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);// 总是新图：调用方会回收原图
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** 从 Uri 解码（按 2 的幂降采样），再缩放到给定的宽高内；失败时返回 null */
    public static Bitmap decodeUri(Context context, Uri uri, int width, int height, FitMode mode) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while one more halving still covers both target sides, e.g.
            // 4000x3000 to 500x500: size 2 gives 2000x1500, size 4 gives 1000x750, size 8 would
            // give a height of 375, so it stops at 4.
            while (bounds.outWidth / (options.inSampleSize * 2) >= width
                    && bounds.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // A decoded image already inside the box is returned as is rather than enlarged; a
            // null decode also passes through.
            if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
                return bitmap;
            }
            Bitmap scaled = scale(bitmap, width, height, mode);
            // Recycle only when scale produced a new object, so the returned bitmap is never a
            // recycled one.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (Exception e) {
            return null;
        }
    }
}
