/*
 * Builds in code a title-less dialog with a message and two equal-width buttons. Cancel only
 * dismisses it. Confirm runs the listener given to show, which must dismiss the dialog itself.
 */
package com.eltevio.dgc.widget.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认框：一段提示和“取消”“确定”两个按钮；取消关掉对话框，确定交给 show 时给的监听（由它关闭对话框）。
 */
public class ConfirmDialog {

    private final Dialog dialog;
    private final TextView messageView;
    private final Button confirmButton;

    public ConfirmDialog(Context context) {
        dialog = new Dialog(context);
        // Must be requested before setContentView; the dialog has no title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels; at density 2 that is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        messageView = new TextView(context);
        messageView.setTextSize(16);
        messageView.setPadding(0, 0, 0, pad);
        // Default text; callers replace it through getMessageView.
        messageView.setText("确定要退出登录吗？");
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Zero width with weight 1 on each button splits the row in half.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        confirmButton = new Button(context);
        confirmButton.setText("确定");
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog.setContentView(root);
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** 提示文字 */
    public TextView getMessageView() {
        return messageView;
    }

    /** 显示对话框，按“确定”时调用 listener */
    public void show(View.OnClickListener listener) {
        // Each show replaces the listener set by the previous one.
        confirmButton.setOnClickListener(listener);
        dialog.show();
    }
}
