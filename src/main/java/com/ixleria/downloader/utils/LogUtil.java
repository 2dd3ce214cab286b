/*
 * Thin wrappers over android.util.Log; String.valueOf prints a null message as "null".
 */
package com.ixleria.downloader.utils;

import android.util.Log;

/**
 * 下载库日志。
 */
public class LogUtil {
    private static final String TAG = "downloader";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
