/*
 * Builds the local path of a cached video's m3u8 playlist. Through getLocalPath, it returns that
 * path only when the stored download state allows.
 */
package com.ixleria.kaoyan.cache;

import android.content.Context;

import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.utils.Utils;

/**
 * 缓存相关工具包
 */
public class CacheUtils {

    /**
     * 获取本地视频地址，未下载完成时返回null
     */
    public static String getLocalPath(Context mContext, String userId, String subjectId, String stageId, String vId) {
        // Only a stored state of 5 yields a path; any other state returns null.
        int downloadState = CourseHelper.getInstance(mContext).getCourseDownloadState(userId, subjectId, stageId, vId);
        if (5 == downloadState) {
            return getPath(userId, subjectId, stageId, vId);
        } else {
            return null;
        }
    }

    /**
     * Appends vId and ".m3u8" directly to the cache directory with no separator added: directory D
     * and id v1 give "Dv1.m3u8".
     */
    public static String getPath(String userId, String subjectId, String stageId, String vId) {
        // 获取视频缓存目录
        String downloadDir = Utils.getVideoCacheDir(userId, subjectId, stageId, vId);
        StringBuffer sb = new StringBuffer();
        sb.append(downloadDir);
        sb.append(vId);
        sb.append(".");
        sb.append("m3u8");
        String path = sb.toString();
        return path;
    }
}
