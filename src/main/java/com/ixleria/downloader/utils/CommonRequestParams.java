/*
 * Stateless helper; getSign returns the hex digest the server checks, and a missing MD5 or UTF-8
 * support becomes an unchecked exception.
 */
package com.ixleria.downloader.utils;

import com.ixleria.downloader.DownloadConfig;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 下载库的请求签名，与应用的 BuildBaseParams.getSign 同一规则（服务器按此校验）：
 * 除 sign 外的参数按名字升序拼成 "k1=v1&k2=v2..."（空值记为 ""），接 "&key=" + DownloadConfig.SECRETKEY，
 * 取 UTF-8 字节的 MD5，32 位小写十六进制。
 */
public class CommonRequestParams {

    public static String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by String.compareTo, which compares UTF-16 code units, so uppercase
        // names sort before lowercase ("Z" before "a"). The copy leaves the caller's map
        // untouched, and a null key throws.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if ("sign".equals(e.getKey())) {
                continue;
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
        }
        sb.append("key=").append(DownloadConfig.SECRETKEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Mask to 0..255 so negative bytes print as two digits; -1 gives "ff" rather than
                // a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
