package selnotia.util;

import android.content.Context;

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
        return (int) (dp * density + 0.5f);
    }

    /** dp -> 像素 */
    public static int toPixels(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
