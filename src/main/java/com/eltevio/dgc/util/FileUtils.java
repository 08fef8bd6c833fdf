/*
 * Returns the app's picture directory, preferring external app storage and falling back to
 * internal storage.
 */
package com.eltevio.dgc.util;

import android.content.Context;
import android.os.Environment;

import com.eltevio.dgc.MainApplication;

import java.io.File;

/**
 * 应用的文件目录
 */
public class FileUtils {

    /** 应用保存图片（如上传前缩小的照片）的目录 */
    public static String getPictureDir() {
        Context context = MainApplication.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, so files/pictures
        // is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        // mkdirs does nothing when the directory already exists.
        dir.mkdirs();
        return dir.getPath();
    }
}
