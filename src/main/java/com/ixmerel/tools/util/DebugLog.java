/*
 * Static logging helpers under one tag. debug, info, log and print are silenced by
 * setEnabled(false), while error always logs.
 */
package com.ixmerel.tools.util;

import android.util.Log;

/**
 * 调试日志，可整体关闭。
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String msg) {
        if (enabled) {
            // String.valueOf turns a null message into "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        if (enabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void print(Object msg) {
        // Goes through log, so it logs at verbose level and follows the enabled flag.
        log(String.valueOf(msg));
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
