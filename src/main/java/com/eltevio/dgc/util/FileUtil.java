/*
 * Empties a cache directory of its direct entries.
 */
package com.eltevio.dgc.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtil {

    /** 删掉缓存目录里的文件（目录本身保留）；返回是否都删掉了 */
    public static boolean deleteCache(String path) {
        // listFiles returns null when the path is not a readable directory, and the result is then
        // true.
        File[] files = new File(path).listFiles();
        boolean all = true;
        if (files != null) {
            for (File file : files) {
                // A subdirectory that is not empty cannot be deleted, which makes the result
                // false.
                all &= file.delete();
            }
        }
        return all;
    }
}
