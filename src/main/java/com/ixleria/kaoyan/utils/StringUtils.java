/*
 * Null-tolerant string checks.
 */
package com.ixleria.kaoyan.utils;

/**
 * 字符串判断。
 */
public class StringUtils {

	/** null 或 "" 为空。 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean notEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	/** 两者都为 null 时相等。 */
	public static boolean equals(CharSequence a, CharSequence b) {
		// Compares the text through toString, so a String and a StringBuilder holding the same
		// characters are equal, while null equals only null.
		return a == null ? b == null : b != null && a.toString().equals(b.toString());
	}
}
