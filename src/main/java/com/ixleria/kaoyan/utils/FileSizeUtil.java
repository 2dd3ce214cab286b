/*
 * Sums the bytes of a file, or of a whole directory tree, and converts the total to B, KB, MB or
 * GB with integer division.
 */
package com.ixleria.kaoyan.utils;

import java.io.File;

/**
 * 文件或文件夹大小。
 */
public class FileSizeUtil {
	public static final int SIZETYPE_B = 1;
	public static final int SIZETYPE_KB = 2;
	public static final int SIZETYPE_MB = 3;
	public static final int SIZETYPE_GB = 4;

	/**
	 * 文件或文件夹（含子目录）的大小，按 sizeType（1 B，2 KB，3 MB，4 GB）取整；不存在时为 0。
	 */
	public static int getFileOrFilesSize(String filePath, int sizeType) {
		long size = getSize(new File(filePath));
		switch (sizeType) {
			case SIZETYPE_KB:
				// Truncates: a 1,536-byte file reports 1 KB, and anything under 1,024 bytes
				// reports 0.
				return (int) (size / 1024);
			case SIZETYPE_MB:
				return (int) (size / (1024 * 1024));
			case SIZETYPE_GB:
				return (int) (size / (1024 * 1024 * 1024));
			default:
				// Covers SIZETYPE_B as well as any unknown sizeType, so both return raw bytes.
				return (int) size;
		}
	}

	private static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles is null for a missing path, so a path that doesn't exist sums to 0 instead of
		// failing.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
