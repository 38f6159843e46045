/*
 * Writes error lines to Android's log under Constants.TAG only while Constants.isLog is on.
 */
package com.allavio.esc.log;

import com.allavio.esc.constant.Constants;

/**
 * SDK 日志，Constants.isLog 打开时输出
 */
public class Log {

    public static void e(String msg) {
        if (Constants.isLog) {
            android.util.Log.e(Constants.TAG, msg);
        }
    }
}
