/*
 * Thin static wrappers over android.util.Log at verbose, debug, info and error level;
 * String.valueOf turns a null message into the text "null".
 */
package selnotia.util;

import android.util.Log;

/**
 * 日志：按级别写到 android.util.Log。
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
