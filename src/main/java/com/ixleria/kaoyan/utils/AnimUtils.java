/*
 * Gives a negative vertical offset of one quarter of the device height; e.g. height 1920 yields
 * -480.
 */
package com.ixleria.kaoyan.utils;

import android.content.Context;

/**
 * 动画工具类
 * 
 *
 */
public class AnimUtils {
	
	/**
	 * 获取推进图标的距离
	 * 
	 * @param context
	 * @return
	 */
	public static float getIconDistace(Context context){
		int height = Utils.getDeviceHeight(context);
		height = height / 4;
		return -height;
	}
}
