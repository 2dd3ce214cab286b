/*
 * Creates the medium sans-serif Typeface on first request and returns the same instance after
 * that.
 */
package com.ixleria.kaoyan.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 字体：数字等处使用的中粗字体（系统的 sans-serif-medium）。
 */
public class TypefaceUtil {
	private static Typeface mediumTypeface;

	public static Typeface getMediumTypeface(Context context) {
		// The Typeface is built only once, and context plays no part in it.
		if (mediumTypeface == null) {
			mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
		}
		return mediumTypeface;
	}
}
