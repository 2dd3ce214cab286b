/*
 * Small static helpers: start an activity, delete a path through ToolsUtils, and read the screen
 * width.
 */
package com.ixleria.kaoyan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.utils.ToolsUtils;

/**
 * 通用工具：跳转、删除目录、屏幕宽度。
 */
public class CommonUtils {

	public static void skip2Activity(Activity activity, Class<?> cls) {
		// Starts the activity with a bare Intent and no extras; it does the same as
		// Utils.goActivity.
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * 删除文件或整个目录；不存在时返回 false（同 ToolsUtils.DeleteFolder）。
	 */
	public static boolean DeleteFolder(String path) {
		return ToolsUtils.DeleteFolder(path);
	}

	public static int getScreenWidthPx(Context context) {
		// The current width in pixels, which changes with screen rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
