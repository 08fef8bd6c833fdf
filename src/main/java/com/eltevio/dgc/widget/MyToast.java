/*
 * Static helper that shows a message as a short toast in the given context.
 */
package com.eltevio.dgc.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class MyToast {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
