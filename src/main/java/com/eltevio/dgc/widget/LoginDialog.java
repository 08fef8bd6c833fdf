/*
 * Asks the user to log in before using a feature. init sets the target feature, the title and the
 * message on a ConfirmDialog; show then displays it. Confirming opens UserLoginActivity with the
 * feature passed as the "flag" extra. Call init before show, or the extra is null.
 */
package com.eltevio.dgc.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.widget.custom.ConfirmDialog;

import selnotia.basic.UserLoginActivity;

/**
 * 要登录才能用的功能：提示登录，确定后打开登录界面
 */
public class LoginDialog {

    private final Context context;
    private final ConfirmDialog dialog;
    /**
     * Stored by init and read only when the user confirms.
     */
    private String flag;

    public LoginDialog(Context context) {
        this.context = context;
        dialog = new ConfirmDialog(context);
    }

    /**
     * @param flag    要打开的功能（post_page、inbox_page、friend_page），交给登录界面
     * @param title   标题，null 时不显示
     * @param message 提示，null 时为默认的提示
     */
    public void init(String flag, String title, String message) {
        this.flag = flag;
        if (title != null) {
            dialog.getDialog().setTitle(title);
        }
        // A null message falls back to the built-in prompt text.
        dialog.getMessageView().setText(message != null ? message : "登录后才能使用，现在登录吗？");
    }

    public void show() {
        dialog.show(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the login screen opens, because ConfirmDialog
                // leaves closing to this listener.
                dialog.getDialog().dismiss();
                Intent intent = new Intent(context, UserLoginActivity.class);
                // The login screen receives the feature under the key "flag".
                intent.putExtra("flag", flag);
                context.startActivity(intent);
            }
        });
    }
}
