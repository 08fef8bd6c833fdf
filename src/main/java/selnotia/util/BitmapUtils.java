/*
 * Two bitmap helpers: an exact resize that ignores the aspect ratio and may return the input
 * itself, and rounded corners drawn into a new ARGB_8888 bitmap through a mask.
 */
package selnotia.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片小工具：缩放、圆角。
 */
public class BitmapUtils {

    /** 缩放到 width x height；参数无效时返回 null */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        // Same size returns the input object itself, so a caller must not recycle the source when
        // it equals the result.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 画成四角半径为 radius 的圆角图 */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        // The rounded shape is drawn first and acts as the mask for the next draw.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, so the corners
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }
}
