/*
 * Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (not served by Maven Central): only the
 * constructor that com.belroria.source.common.util.MyHttpUtils calls.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}
}
