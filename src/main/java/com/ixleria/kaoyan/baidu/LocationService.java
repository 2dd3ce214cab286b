package com.ixleria.kaoyan.baidu;

import android.content.Context;

/**
 * 定位服务的持有者（MyApp.initBaidu 创建）；定位由 LocationActivity 完成。
 */
public class LocationService {
	private final Context context;

	public LocationService(Context context) {
		this.context = context;
	}
}
