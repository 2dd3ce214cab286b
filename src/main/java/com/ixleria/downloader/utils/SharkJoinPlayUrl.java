/*
 * Builds the request URL for a video download: it checks that DownloadConfig is complete, then
 * fills a parameter map that includes a signature and joins the map into a query string on the
 * base URL. getParams must finish before the query is built, because the signature is computed
 * over the other parameters. It reads Constants for the clock offset, platform and version.
 */
package com.ixleria.downloader.utils;

import com.ixleria.downloader.DownloadConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SharkJoinPlayUrl {

        public static String makeUrl(String userId, String sid, long video_id, String nodeId) {

        // Returns null when the app id, secret key or base URL is empty, so callers must handle a
        // null URL.
        if (StringUtils.isEmpty(DownloadConfig.APPID) || StringUtils.isEmpty(DownloadConfig.SECRETKEY) || StringUtils.isEmpty(DownloadConfig.BASE_URL)) {
            LogUtil.e("=====", "错误：下载库配置参数为空");
            return null;
        }
        LogUtil.i("=====", "Download video_id = " + video_id);
        HashMap<String, String> params = getParams(userId, sid, video_id, nodeId);

        // HashMap gives no fixed order, so the parameter order can differ between runs. Every
        // entry, the first included, is prefixed with "&". Values are appended exactly as given.
        Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            sb.append("&");
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }

        String videoFilesUrl = DownloadConfig.BASE_URL + "class/video/get/m3u8/v2";
        // Inserting at index 0 puts the endpoint and "?" in front, so the result reads
        // "...m3u8/v2?&key=value&...".
        sb.replace(0, 0, videoFilesUrl + "?");
        String lastParams = sb.toString();

        // 只记录基础地址，参数中含有会话标识
        LogUtil.i("=====","Download video_url = " + videoFilesUrl);

        return lastParams;
    }

    /**
     * 上课数据请求参数
     */
    private static HashMap<String, String> getParams(String userId, String sid, long videoId, String nodeId) {
        // Local time shifted by Constants.differentTime, sent as the "time" parameter.
        long time = System.currentTimeMillis() + Constants.differentTime;
        String consumerType = "1002001";
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("sid", sid);
        params.put("consumerType", consumerType);
        params.put("time", time + "");
        params.put("bizKeys", "userId,courseId,nodeId,videoId,isFree,isRecommend");
        params.put("userId", userId);
        params.put("courseId", "");
        params.put("nodeId", nodeId);
        params.put("videoId", videoId + "");
        params.put("isFree", "");
        params.put("isRecommend", "0");
        params.put("url", "");
        params.put("isTry", "false");
        params.put("fileType", "");
        params.put("keyVersion", "");
        params.put("encrypt", "true");
        params.put("online", "false");
        params.put("hlsOptionsKey", "playerVersion,videoType");
        params.put("playerVersion", "1.8");
        params.put("videoType", "3");
        params.put("app_id", DownloadConfig.APPID);
        params.put("m3u8Host","");
        params.put("os_type", Constants.platform == null ? "" : Constants.platform);
        params.put("version", Constants.version == null ? "" : Constants.version);
        // Java evaluates the argument before put, so getSign receives the map without a "sign"
        // entry, with every other parameter already filled in.
        params.put("sign", CommonRequestParams.getSign(params));

        return params;
    }

}
