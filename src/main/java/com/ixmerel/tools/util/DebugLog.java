package com.ixmerel.tools.util;

import android.util.Log;

/**
 * 调试日志。
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
