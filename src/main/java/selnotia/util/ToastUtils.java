/*
 * Shows text as a short Toast; it must be called on a thread with a Looper, such as the main
 * thread.
 */
package selnotia.util;

import android.content.Context;
import android.widget.Toast;

/** 短提示 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
