/*
 * Decodes image files and provides an images directory under the app's internal files directory.
 */
package com.eltevio.dgc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 应用自己保存的图片（如频道图标的缩略图）
 */
public class ImageFileUtil {

    private final Context context;

    public ImageFileUtil(Context context) {
        this.context = context;
    }

    /** 解码一个图片文件，不是图片时为 null */
    public static Bitmap decodeFile(String path) {
        // BitmapFactory decodes at full size and returns null for a missing or undecodable file.
        return BitmapFactory.decodeFile(path);
    }

    /** 存放图片的目录 */
    public File getImageDir() {
        File dir = new File(context.getFilesDir(), "images");
        // The directory is created on each call if it does not exist yet.
        dir.mkdirs();
        return dir;
    }
}
