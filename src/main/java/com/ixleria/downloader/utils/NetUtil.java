/*
 * Both methods are stateless. getNetWorkType needs a Context that can reach the connectivity
 * service, and buildConnection does no network I/O until the caller connects or reads.
 */
package com.ixleria.downloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具：当前网络类型（Constants.NetType）和下载连接。
 */
public class NetUtil {

    /**
     * 无网络返回 INVALID，WIFI 返回 WIFI，移动网络按制式返回 G2/G3，其余移动网络为 WAP。
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no network, so callers get INVALID
        // instead of a crash.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Constants.NetType.INVALID;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Constants.NetType.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes not listed here, LTE among them, fall to WAP, so a 4G link reports
            // WAP.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return Constants.NetType.G2;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return Constants.NetType.G3;
                default:
                    return Constants.NetType.WAP;
            }
        }
        // Reached only for connected networks that are neither Wi-Fi nor mobile, such as Ethernet
        // or Bluetooth tethering.
        return Constants.NetType.NO_WIFI;
    }

    /**
     * 打开一个 GET 连接（尚未读取响应）。
     */
    public static HttpURLConnection buildConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Milliseconds: 10 s to connect and 20 s for each wait on a read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("GET");
        return conn;
    }
}
