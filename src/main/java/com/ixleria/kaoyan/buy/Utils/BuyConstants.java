/*
 * A static list shared by the purchase screens. It holds strong references until closeActivitys or
 * removeActivity runs, and it is an unsynchronized ArrayList.
 */
package com.ixleria.kaoyan.buy.Utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 购买流程中打开的界面，支付成功后一起关闭
 */
public class BuyConstants {

	public static ArrayList<Activity> activitys = new ArrayList<Activity>();

	/**
	 * 添加activity,排除重复
	 */
	public static void addActivity(Activity activity) {
		for (int i = 0; i < activitys.size(); i++) {
			// Matching is by class, so a new instance of the same screen replaces the older entry
			// without finishing it.
			if (activity.getClass().getName().equals(activitys.get(i).getClass().getName())) {
				activitys.remove(i);
				break;
			}
		}
		activitys.add(activity);
	}

	/**
	 * 删除activity
	 */
	public static void removeActivity(Activity activity) {
		for (int i = 0; i < activitys.size(); i++) {
			if (activity == activitys.get(i)) {
				activitys.remove(i);
				break;
			}
		}
	}

	/**
	 * 关闭购买流程的全部界面
	 */
	public static void closeActivitys() {
		for (int i = 0; i < activitys.size(); i++) {
			if (activitys.get(i) != null) {
				activitys.get(i).finish();
			}
		}
		activitys.clear();
	}
}
