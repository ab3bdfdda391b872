/*
 * Thin forwarders to android.util.Log. The format overload runs String.format first, so a bad
 * pattern throws before anything is logged.
 */
package com.wellebex.gmubase.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
