/*
 * Logs through android.util.Log under a default tag or a given one. String.valueOf turns a null
 * message into the text "null".
 */
package com.ixleria.kaoyan.utils;

import android.util.Log;

/**
 * 应用日志。
 */
public class LogUtil {
	private static final String TAG = "kaoyan";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
