/*
 * Untitled dialog that cannot be cancelled and shows a spinner beside a message. create builds it
 * and the caller shows it. close dismisses it only while it is showing, so it is safe to call when
 * the dialog is not up.
 */
package selnotia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 耗时操作时的“请稍候”提示：show() 显示，close() 关闭。
 */
public class LoadingPopup extends Dialog {

    /** text 为 null 时显示“请稍候…” */
    public static LoadingPopup create(Context context, String text) {
        return new LoadingPopup(context, text);
    }

    LoadingPopup(Context context, String text) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither Back nor a tap outside closes it; only close() or dismiss() ends it.
        setCancelable(false);
        // Converts 16 dp to pixels. For example, density 1.5 gives (int) 24.0 = 24 px. The result
        // pads all four sides and also sets the gap to the left of the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setPadding(pad, 0, 0, 0);
        textView.setText(text == null ? "请稍候…" : text);
        root.addView(textView);
        setContentView(root);
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
