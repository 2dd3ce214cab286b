/*
 * Gives external-storage cache paths, server result codes and a static list of open activities
 * that can be finished together.
 */
package com.ixleria.kaoyan.utils;

import android.app.Activity;
import android.os.Environment;

import java.util.ArrayList;

/**
 * 系统参数记录
 */
public class ConstantsUtils {
	/**
	 * 缓存根目录，如：/sdcard/ixleriaKaoyan/
	 */
	public static String getCacheRootDir() {
		return Environment.getExternalStorageDirectory() + "/ixleriaKaoyan/";
	}
	
	public static String getVideoCacheRootDir() {
		return Environment.getExternalStorageDirectory() + "/ixleriaKaoyan/cache/";
	}

	public static final int CODE_SID_INVALID = 9708; //session_id 失效
	public static final int CODE_USER_ERROR = 9730;	//  用户不存在
	public static final int CODE_P_ERROR = 9802;
			
	public static ArrayList<Activity> activitys = new ArrayList<Activity>();
	
	/**
	 * 添加activity,排除重复
	 * @param activity
	 */
	public static void addActivity(Activity activity) {
		// Matched by class name, so a newer instance of the same class replaces the older entry
		// and goes to the end; the older one is dropped without being finished.
		for (int i = 0; i < activitys.size(); i++) {
			if (activity.getClass().getName()
					.equals(activitys.get(i).getClass().getName())) {
				activitys.remove(i);
				break;
			}
		}
		activitys.add(activity);
	}

	/**
	 * 删除activity
	 * 
	 * @param activity
	 */
	public static void removeActivity(Activity activity) {
		for (int i = 0; i < activitys.size(); i++) {
			// Identity match: only this exact instance is removed, and an absent one changes
			// nothing.
			if (activity == activitys.get(i)) {
				activitys.remove(i);
				break;
			}
		}
	}
	
	public static void closeActivitys() {
		for(int i = 0; i < activitys.size(); i++){
			if(activitys.get(i) != null){
				activitys.get(i).finish();
			}
		}
		// Cleared after finishing so finished activities are no longer held.
		activitys.clear();
	}
}
