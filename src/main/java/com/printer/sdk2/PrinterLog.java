/*
 * Thin static wrappers over android.util.Log: the log method and the single-argument debug method
 * use the fixed tag, and the rest take the caller's tag.
 */
package com.printer.sdk2;

import android.util.Log;

/**
 * The SDK's logging, written to android.util.Log under "PrinterSdk" unless a tag is given.
 */
public class PrinterLog {
    private static final String TAG = "PrinterSdk";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, Throwable e) {
        // String.valueOf turns a null exception message into the text "null", so Log always gets a
        // message, and the throwable's stack trace is logged with it.
        Log.d(tag, String.valueOf(e.getMessage()), e);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
