/*
 * Looks up drawables and colors by resource name in the app's own package at runtime.
 */
package com.eltevio.dgc.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.eltevio.dgc.MainApplication;

/**
 * 按名称取皮肤资源
 */
public class DrawableUtil {

    public static Drawable getDrawable(String name) {
        Context context = MainApplication.getContext();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, and this method then returns null.
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    public static int getColor(String name) {
        Context context = MainApplication.getContext();
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        // For an unknown name the result is 0, the same int as fully transparent black.
        return id == 0 ? 0 : context.getResources().getColor(id);
    }
}
