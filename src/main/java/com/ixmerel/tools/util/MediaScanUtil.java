/*
 * Asks the media scanner, through a broadcast carrying a file Uri, to index the file at path so it
 * appears in the gallery.
 */
package com.ixmerel.tools.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 让系统相册收录新文件
 */
public class MediaScanUtil {

    public static void scan(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
