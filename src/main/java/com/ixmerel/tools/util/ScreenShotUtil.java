/*
 * Renders the activity's window decor view into an ARGB_8888 bitmap and writes it to the given
 * file as a PNG. A write failure is logged through DebugLog instead of being thrown, and the
 * bitmap is recycled either way.
 */
package com.ixmerel.tools.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏：把界面画成 PNG 文件
 */
public class ScreenShotUtil {

    public static void capture(Activity activity, File file) {
        View view = activity.getWindow().getDecorView();
        // Math.max(..., 1) keeps createBitmap from failing on a view that has not been laid out
        // yet, which gives a 1×1 image instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            DebugLog.error(e.getMessage(), e);
        }
        bitmap.recycle();
    }
}
