package com.ixleria.kaoyan.baidu;

import android.content.Context;

/**
 * 定位服务的持有者（MyApp.initBaidu 创建）；定位由 LocationActivity 完成。
 */
public class LocationService {
	public LocationService(Context context) {
	}
}
