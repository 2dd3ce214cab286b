/*
 * Gathers app and device descriptors into a string map for request headers. getHeaderMap calls one
 * getter per key, and most getters compute their value once and cache it in a public static field,
 * so later calls, or a direct assignment to that field, decide what is sent. protocol_version,
 * channel and mobile are only returned, never computed, so they are null until set. Network type
 * is looked up again on each call.
 */
package com.ixleria.downloader.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaderParams {


    /**
     * Replaced by a new map on each getHeaderMap call; a map handed out earlier is not changed by
     * later calls.
     */
    private static Map<String, String> headerMap;

    private static String TAG = "RequestHeaderParams";


    public static Map<String, String> getHeaderMap(Context context) {
        // Keys with no value yet, such as channel before it is assigned, are stored as null, which
        // HashMap allows.
        headerMap = new HashMap<>();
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


    //客户端名称
    public static String app_name;

    /**
     * Looks up the label only while app_name is null; once set, the context is no longer used.
     */
    public static String getApp_name(Context context) {
        if (app_name == null) {
            PackageManager pm = null;
            ApplicationInfo ai = null;
            try {
                pm = context.getApplicationContext().getPackageManager();
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

            }
            app_name = (String) pm.getApplicationLabel(ai);

        }
        return app_name;

    }


    //客户端版本
    public static String version;

    public static String getVersion(Context context) {
        // If the package lookup fails, version stays null and the next call tries again.
        if (version == null) {
            //1.获取包管理者
            PackageManager manager = context.getPackageManager();
            try {
                //2.通过包管理者获取清单文件信息
                PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    //协议版本
    public static String protocol_version;

    /**
     * Never computed here; returns null until code assigns protocol_version.
     */
    public static String getProtocol_version() {
        return protocol_version;
    }


    //IMEI
    public static String imei;

    /**
     * Whatever is stored the first time, including a fallback, is returned on every later call
     * without checking the permission again.
     */
    public static String getImei(Context context) {

        if (imei != null) {
            return imei;
        }

        try {
            // Without READ_PHONE_STATE the telephony call is skipped and the fixed fallback is
            // cached.
            if (checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Reads the subscriber ID from TelephonyManager, and that value is what gets
                // stored in imei.
                imei = tm.getSubscriberId();
                // A blank or whitespace-only result is treated like null and replaced by the
                // fallback.
                if (imei != null && imei.trim().length() > 0) {
                    return imei;
                } else {
                    LogUtil.e(TAG, "getDeviceID--->deviceId is null");
                    imei = "000000000000000";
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
            imei = "000000000000000";
            return imei;
        }
    }

    //MAC地址
    public static String mac_address;

    public static String getMac_address(Context context) {

        // Same caching pattern as getImei, but every failure path stores an empty string; since ""
        // is not null, a failed lookup is never retried.
        if (mac_address != null)
            return mac_address;
        try {
            if (checkPermissions(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifi = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifi.getConnectionInfo();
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
            mac_address = "";
            return mac_address;
        }
    }

    /**
     * 判断权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean checkPermissions(Context context, String permission) {
        PackageManager localPackageManager = context.getPackageManager();
        // Asks PackageManager about this app's own package, so the result is whether this app
        // holds the permission.
        if (localPackageManager.checkPermission(permission, context
                .getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }



    //操作系统-手机，操作系统版本
    //操作系统-PAD，操作系统版本
    public static String platform;
    /**
     * Cached after the first call, and setPlatform can replace it. Example: a 9.4-inch screen
     * running release "10" gives "android_pad_10".
     */
    public static String getPlatform(Context context) {
        if (platform == null) {
            if (isPad(context)) {
                platform = "android_pad_" + Build.VERSION.RELEASE;
            } else {
                platform = "android_phone_" + Build.VERSION.RELEASE;
            }
        }
        return platform;
    }

    /**
     * Screen diagonal in inches from pixel size and density. Example: 1080x1920 at 480 dpi gives
     * 2.25 and 4 inches, sqrt(5.06 + 16) = 4.59, a phone. 1200x1920 at 240 dpi gives 5 and 8,
     * sqrt(89) = 9.43, a pad.
     */
    private static boolean isPad(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Dividing the int pixel count by the float dpi gives a fractional inch value rather than
        // a truncated one.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double diagonalPixels = Math.sqrt(x + y);
        if (diagonalPixels >= 7.0) {
            return true;
        }
        return false;
    }

    public static void setPlatform(String platform) {
        RequestHeaderParams.platform = platform;
    }

    //手机型号
    public static String model;

    /**
     * Cached as "manufacturer,model", joined with a comma.
     */
    public static String getModel() {
        if (model == null) {
            model = Build.MANUFACTURER + "," + Build.MODEL;
        }
        return model;
    }

    //分辨率
    public static String screensize;

    /**
     * Stored as "width*height" in pixels, for example "1080*1920". The orientation at the first
     * call decides which number comes first, and that order is then cached.
     */
    public static String getScreensize(Context context) {
        if (screensize == null) {
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
            int width = mDisplayMetrics.widthPixels;
            int height = mDisplayMetrics.heightPixels;

            screensize = width + "*" + height;
            return screensize;

        }
        return screensize;
    }

    /*
     * Device vendor
     */
    public static String getVendor() {
        // Not cached; reads the build constant on each call.
        return Build.MANUFACTURER;
    }


    //程序渠道
  public static String channel;
    /**
     * Only returns the assigned value; null until channel is set.
     */
    public static String getChannel(){
        return channel;
    }


    //网络类型
    public static String network;

    /**
     * The result is not fully cached. "N" is stored when no network is active or available, and
     * "wifi" is returned without being stored. Another type, or a mobile subtype that is not
     * listed, is stored as "N".
     */
    public static String getNetwork(Context contex) {
        // Queries ConnectivityManager on every call; the network field only records the last
        // result of a non-wifi case.
        ConnectivityManager connectivityManager = (ConnectivityManager) contex.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null
                    || !networkInfo.isAvailable()) {
                network="N";
            } else {
                String type = networkInfo.getTypeName();
                // Preset to "N" so any type other than WIFI or MOBILE, and any mobile subtype
                // missing from the switch below, ends as "N".
                network="N";

                if (type != null) {
                    if (type.equalsIgnoreCase("WIFI")) {
                        // Returned directly without assigning network, so the field keeps whatever
                        // an earlier call stored.
                        return "wifi";
                    } else if (type.equalsIgnoreCase("MOBILE")) {
                        // Maps radio subtypes onto "2g", "3g" or "4g"; for example
                        // NETWORK_TYPE_HSPAP gives "3g" and NETWORK_TYPE_LTE gives "4g".
                        switch (networkInfo.getSubtype()){
                            //移动
                            case TelephonyManager.NETWORK_TYPE_CDMA://CDMA（电信） 移动2G卡
                                network="2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE://EDGE（2.75G）
                                network="2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS://UMTS 3G
                                network="3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0://电信3G cdma技术：速率2.4 Mbps
                                network="3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A://电信3G
                                network="3g";
                                break;

                            case TelephonyManager.NETWORK_TYPE_EVDO_B://电信3G
                                network="3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS://GPRS （2.5G）
                                network="2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA://联通3G wcdma技术：速率14.4Mbps
                                network="3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPA://联通3G
                                network="3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSUPA://联通3G
                                network="3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_1xRTT://电信2G 用于CDMA2G 173.1 kbps
                                network="2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE://

                                network="4g";
                                 break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD://

                                network="3g";
                                 break;
                            case TelephonyManager.NETWORK_TYPE_HSPAP://

                                network="3g";
                                 break;
                            case TelephonyManager.NETWORK_TYPE_IDEN://IDEN (iDen)
                                network="2g";
                                break;

                        }
                    }


                }
            }
        } else {
            network="N";
        }
        return network;
    }

    public static String mobile;
    /**
     * Returns only what setMobile or a direct assignment stored; null before that.
     */
    public static String getMobile(){
        return mobile;
    }
    public static void setMobile(String mobile) {
        RequestHeaderParams.mobile = mobile;
    }


}
