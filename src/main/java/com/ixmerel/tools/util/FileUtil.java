/*
 * Resolves names to files in the shared public Pictures directory, creating the directory on each
 * call; neither method creates the file itself.
 */
package com.ixmerel.tools.util;

import android.os.Environment;

import java.io.File;

/**
 * 保存到手机图片目录的文件
 */
public class FileUtil {

    /** 图片目录下名为 name 的文件（目录不存在时建好） */
    public static File getFile(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, name);
    }

    public static String getPath(String name) {
        return getFile(name).getPath();
    }
}
