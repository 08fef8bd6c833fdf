/*
 * Builds the path of the images folder inside the app cache directory; it does not create the
 * folder.
 */
package com.eltevio.dgc.util;

import com.eltevio.dgc.MainApplication;

import java.io.File;

/**
 * 应用的缓存路径
 */
public class PathUtil {

    /** 网络图片的磁盘缓存（com.ixmerel.tools.bitmap.ImageLoader 的 cacheDir/images） */
    public static String getCachePath() {
        return new File(MainApplication.getContext().getCacheDir(), "images").getPath();
    }
}
