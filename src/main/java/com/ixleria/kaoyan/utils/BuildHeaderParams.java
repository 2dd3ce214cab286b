/*
 * Collects twelve app and device descriptors under fixed keys, either into a fresh map
 * (getHeaderMap) or straight onto a MyFinalHttp client as headers (addHeaderMap), both using the
 * same getters in the same order. App name, version, imei, MAC address, platform, model and screen
 * size are looked up once and kept in public static fields, so later calls return the stored value
 * without querying the system again. Network and vendor are read anew on every call. Protocol
 * version, channel and mobile only return whatever was written into their fields, through
 * setMobile or a direct field write, and are null otherwise.
 */
package com.ixleria.kaoyan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixleria.downloader.utils.LogUtil;
import com.ixleria.kaoyan.MyFinalHttp;
import com.ixleria.kaoyan.R;

import java.util.HashMap;
import java.util.Map;

public class BuildHeaderParams {
	/**
	 * Points at the map built by the latest getHeaderMap call; nothing else here reads it.
	 */
	private static Map<String, String> headerMap;
	// 应用程序名称
	public static String app_name;
	// 应用程序当前版本号
	public static String version;
	// 协议版本号
	public static String protocol_version;
	// 手机移动订户号码
	public static String imei;
	// 网卡mac地址
	public static String mac_address;
	// 操作系统（加版本）
	public static String platform;
	// 手机型号
	public static String model;
	// 屏幕尺寸，像数单位(长*宽)
	public static String screensize;
	// 制造厂商
	public static String vendor;
	// 渠道
	public static String channel;
	// 网络类型，"wifi"、"2g"、"3g"、"4g"或"N"
	public static String network;
	// 登录后用户输入的手机号码
	public static String mobile;
	
	private static String TAG = "BuildHeaderParams";
	
	public static Map<String, String> getHeaderMap(Context context) {
		// A fresh map per call, so a map returned earlier keeps its old values, including the
		// network type at that time.
		headerMap = new HashMap<String, String>();
		headerMap.put("app_name", getApp_name(context));
		headerMap.put("version", getVersion(context));
		headerMap.put("protocol_version", getProtocol_version());
		
		headerMap.put("imei", getImei(context));
		headerMap.put("mac_address", getMac_address(context));
		
		headerMap.put("platform", getPlatform(context));
		headerMap.put("model", getModel());
		headerMap.put("screensize", getScreensize(context));
		headerMap.put("vendor", getVendor());
		headerMap.put("channel", getChannel());
		headerMap.put("network", getNetwork(context));
		headerMap.put("mobile", getMobile());
		return headerMap;
	}
	
	public static String getApp_name(Context context){
		if(app_name == null){
			app_name = context.getResources().getString(R.string.app_name);
		}
		return app_name;
	}
	
	public static String getVersion(Context context){
		// A failed package lookup leaves version null, so the lookup is retried on the next call
		// and null goes into the header.
		if(version == null){
			PackageManager manager = context.getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				version = info.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	public static String getProtocol_version(){
	    // No method here assigns it; it stays null unless the public field is written.
	    return protocol_version; 
	}
	
	/**
	 * 手机移动订户号码
	 * @param context
	 * @return
	 */
	public static String getImei(Context context){
		// Any non-null value, including the placeholder, is kept for the process, so a permission
		// granted later has no effect here.
		if (imei != null) {
			return imei;
		} else {
			try {
				if (checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					// The cached value is the subscriber id, not a device id; blank or null
					// results fall back to the fixed placeholder.
					imei = tm.getSubscriberId();
					if (imei == null || imei.trim().length() <= 0) {
						LogUtil.e(TAG, "getDeviceID--->deviceId is null");
						imei = "000000000000000";
						return imei;
					} else {
						return imei;
					}
				} else {
					LogUtil.e(TAG, Manifest.permission.READ_PHONE_STATE
							+ " Permission denied!!!");
					imei = "000000000000000";
					return imei;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only when the lookup threw; the same placeholder is used.
		imei = "000000000000000";
		return imei;
	}
	/**
	 * mac地址
	 * @param context
	 * @return
	 */
	public static String getMac_address(Context context){
		// An empty string is cached on every failure path, so the Wi-Fi lookup is not repeated
		// after one failure.
		if (mac_address != null) {
			return mac_address;
		} else {
			try {
				if (checkPermissions(context, Manifest.permission.ACCESS_WIFI_STATE)) {
					WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wm.getConnectionInfo();
					// getConnectionInfo can return null, which is handled by caching an empty
					// string.
					if (wifiInfo != null) {
						mac_address = wifiInfo.getMacAddress();
						if (mac_address != null) {
							return mac_address;
						} else {
							mac_address = "";
							return mac_address;
						}
					} else {
						LogUtil.e(TAG, "getMacAddress--->wifiInfo is null");
						mac_address = "";
						return mac_address;
					}
				} else {
					LogUtil.e(TAG, Manifest.permission.ACCESS_WIFI_STATE
							+ " Permission denied!!!");
					mac_address = "";
					return mac_address;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mac_address = "";
		return mac_address;
	}

	public static boolean checkPermissions(Context context, String paramString) {
		PackageManager localPackageManager = context.getPackageManager();
		// 0 is PackageManager.PERMISSION_GRANTED; the check is against this app's own package.
		return localPackageManager.checkPermission(paramString, context.getPackageName()) == 0;
	}

	public static String getPlatform(Context context) {
		if (platform == null) {
			if (isPad(context)) {
				platform = "android_pad_" + android.os.Build.VERSION.RELEASE;
			} else {
				platform = "android_phone_" + android.os.Build.VERSION.RELEASE;
			}
		}
		return platform;
	}

	/*
	 * 平板手机判断
	 */
	private static boolean isPad(Context context) {
		boolean flag = false;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Diagonal in inches from pixels over dpi on each axis; e.g. 1080x1920 at 480 dpi gives
		// sqrt(2.25^2 + 4^2), about 4.59, so a phone.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);// 屏幕尺寸
		if (screenInches >= 7.0) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Replaces the cached value, so later getPlatform calls return it instead of detecting.
	 */
	public static void setPlatform(String platform) {
		BuildHeaderParams.platform = platform;
	}

    // 手机型号
	public static String getModel(){
		if(model == null){
			model = Build.MANUFACTURER + "," + Build.MODEL;
		}
	    return model; 
	}
	
	public static String getScreensize(Context context){
		// Measured once, in the orientation current at the first call, as width*height in pixels,
		// e.g. 1080*1920.
		if(screensize == null){
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
			int width = mDisplayMetrics.widthPixels;
			int height = mDisplayMetrics.heightPixels;
			screensize = width+"*"+height;
		}
	    return screensize; 
	}
	
	/**
	 * Not cached; read from Build on each call.
	 */
	public static String getVendor(){
	    return Build.MANUFACTURER; 
	}
	
	public static String getChannel(){
	    // Like protocol_version, this returns only the public field's value, null until written.
	    return channel; 
	}
	 
	/**
	 * Recomputed every call: "wifi" for a Wi-Fi type name, a generation from the mobile subtype,
	 * otherwise "N".
	 */
	public static String getNetwork(Context context){
		 // 首先判断是WiFi还是3G网路
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				String netWorkType = networkInfo.getTypeName();
				// Set before the type test so other type names and unmapped subtypes end as "N".
				network = "N";
				if (netWorkType != null) {
					if (netWorkType.equalsIgnoreCase("WIFI")) {
						return "wifi";
					} else if (netWorkType.equalsIgnoreCase("MOBILE")) {
						int netType = networkInfo.getSubtype();
						// Subtypes not listed fall to default and keep "N".
						switch (netType) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
							network = "2g";
							break;
						case TelephonyManager.NETWORK_TYPE_EDGE:
							network = "2g";
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
							network = "3g";
							break;
						case TelephonyManager.NETWORK_TYPE_CDMA:
							network = "2g";
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
							network = "3g";
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
							network = "3g";
							break;
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							network = "2g";
							break;
						case TelephonyManager.NETWORK_TYPE_HSDPA:
							network = "3g";
							break;
						case TelephonyManager.NETWORK_TYPE_HSUPA:
							network = "3g";
							break;
						case TelephonyManager.NETWORK_TYPE_HSPA:
							network = "3g";
							break;
						case TelephonyManager.NETWORK_TYPE_IDEN:
							network = "2g";
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
							network = "3g";
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							network = "4g";
							break;
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							network = "3g";
							break;
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							network = "3g";
							break;
						default:
							break;
						}
					}
				}
			}else{
				// No active network, or one reported unavailable.
				network ="N";
			}
		}else{
			network ="N";
		}
	    return network; 
	}
	
	public static String getMobile(){
	    // Whatever setMobile or a direct field write stored; null if neither happened.
	    return mobile; 
	}
	
	public static void setMobile(String mobile) {
		BuildHeaderParams.mobile = mobile;
	}

	/**
	 * Same twelve keys and getters as getHeaderMap, but added straight to the client instead of
	 * collected in a map.
	 */
	public static void addHeaderMap(Context context, MyFinalHttp finalHttp) {
		finalHttp.addHeader("app_name", getApp_name(context));
		finalHttp.addHeader("version", getVersion(context));
		finalHttp.addHeader("protocol_version", getProtocol_version());
		
		finalHttp.addHeader("imei", getImei(context));
		finalHttp.addHeader("mac_address", getMac_address(context));
		
		finalHttp.addHeader("platform", getPlatform(context));
		finalHttp.addHeader("model", getModel());
		finalHttp.addHeader("screensize", getScreensize(context));
		finalHttp.addHeader("vendor", getVendor());
		finalHttp.addHeader("channel", getChannel());
		finalHttp.addHeader("network", getNetwork(context));
		finalHttp.addHeader("mobile", getMobile());
	}
}
