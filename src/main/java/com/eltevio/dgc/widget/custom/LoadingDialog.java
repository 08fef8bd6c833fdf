/*
 * A non-cancelable dialog with a spinner and one line of text, built in code.
 */
package com.eltevio.dgc.widget.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的提示框：转圈和一行文字。
 */
public class LoadingDialog {

    private final Dialog dialog;
    private final TextView textView;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back cannot close it, so it stays until hideLoading is called.
        dialog.setCancelable(false);
        // 16 dp converted to pixels for padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setPadding(pad, 0, 0, 0);
        root.addView(textView);
        dialog.setContentView(root);
    }

    public void showLoading(String text) {
        textView.setText(text);
        // Calling it again while it is showing only changes the text.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideLoading() {
        // Safe to call when the dialog is not showing; it does nothing then.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
