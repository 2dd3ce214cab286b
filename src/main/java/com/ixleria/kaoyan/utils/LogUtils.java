/*
 * Logs info messages under a tag of its own, so live-course output can be filtered apart.
 */
package com.ixleria.kaoyan.utils;

import android.util.Log;

/**
 * 直播课程日志。
 */
public class LogUtils {
	private static final String TAG = "kaoyan_live";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
