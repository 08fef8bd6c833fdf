/*
 * Converts dp to pixels with the display density, and measures or renders views off-screen. The
 * instance form reads the density once at construction, while the static form reads it on every
 * call. screenWidth is a static field that stays 0 until initScreenSize runs.
 */
package selnotia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 屏幕尺寸换算：dp -> 像素
 */
public class ScreenUtil {

    final float density;

    public ScreenUtil(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** dp -> 像素 */
    public int toPixels(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
        // 4.5 + 0.5, which is 5.
        return (int) (dp * density + 0.5f);
    }

    /** dp -> 像素 */
    public static int toPixels(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /** 屏幕宽（像素），initScreenSize 之后有值 */
    public static int screenWidth = 0;

    public static void initScreenSize(Activity activity) {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** 视图按当前宽度排版后的高度 */
    public static int measureHeight(View view) {
        // Falls back to the screen width while the view has no width yet; AT_MOST lets it be
        // narrower, and the unspecified height yields its natural height.
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /** 把视图画成一张图 */
    public static Bitmap getViewBitmap(View view) {
        // Measured without limits, so the bitmap matches the view's natural size, not its size on
        // screen; layout places the children before draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // At least 1x1, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
