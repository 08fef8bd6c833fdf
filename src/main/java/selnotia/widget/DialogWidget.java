/*
 * Dialog without a title bar that shows the given view; requestWindowFeature must run before
 * setContentView, as Android requires.
 */
package selnotia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 无标题栏的对话框，内容为给定的 View。
 */
public class DialogWidget extends Dialog {

    public DialogWidget(Context context, View content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
    }
}
