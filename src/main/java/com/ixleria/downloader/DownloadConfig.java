package com.ixleria.downloader;

public class DownloadConfig {
    public final static String GET_M3U8_VIDEO_FILES = "class/video/get/m3u8/v2";     //获取M3U8视频文件列表

    public static String APPID;         //appID
    public static String SECRETKEY;     //秘钥
    public static String BASE_URL;      //网络请求域名

    /**
     * 设置网络请求基本信息
     *
     * @param appid 请求了appid
     * @param secretkey 请求了secretkey
     * @param baseUrl 请求了baseurl
     */
    public static void setConfig(String appid, String secretkey, String baseUrl)
    {
        APPID = appid;
        SECRETKEY = secretkey;
        BASE_URL = baseUrl;
    }
}
