/*
 * Holds mutable app-wide static values; PreferenceUtils assigns videoHost when a host is saved or
 * read.
 */
package com.ixleria.kaoyan.utils;

import com.ixleria.kaoyan.more.entity.Host;

public class Constants {

	/**
	 * 域名
	 */
	public static Host videoHost;
	/**
	 * 版本号
	 */
	public static String version;
	/**
	 * 操作系统
	 */
	public static String platform;
}
