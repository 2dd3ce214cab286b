/*
 * Listens for download-state broadcasts and writes each reported state, progress and count into
 * the course table for the logged-in user. The user is looked up on the first matching broadcast
 * and kept in a field, so later broadcasts to the same receiver instance reuse it. If no user is
 * logged in, nothing is written. Only states 2, 3, 4, 5, 6 and 7 are stored; any other value,
 * including the default 0 for a missing extra, is ignored.
 */
package com.ixleria.kaoyan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixleria.downloader.utils.LogUtil;
import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;

public class DownloadroadcastReceiver extends BroadcastReceiver {
    /**
     * Filled on the first matching broadcast and kept for the lifetime of this receiver instance.
     */
    private UserEntity userEntity;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are dropped before the string comparison below.
        if (action == null)return;
        if (action.equals("com.ixleria.downloader.state")) {
            // Looked up only while the field is empty; a null result ends this broadcast without
            // writing, and the next broadcast tries again.
            if (userEntity == null) {
                userEntity = UserHelper.getInstance(context).getLoginedUser();
                if(userEntity==null)
                    return;
            }

            // Missing int extras default to 0, so a broadcast without a state matches no branch
            // below.
            int downloadState = intent.getIntExtra("downloadState", 0);
            int downloadProgress = intent.getIntExtra("downloadProgress", 0);
            int downloadCount = intent.getIntExtra("downloadCount", 0);
            // These stay null when absent and are passed to the update unchanged.
            String nodeId = intent.getStringExtra("nodeId");
            String subjectId = intent.getStringExtra("subjectId");
            intent.getStringExtra("asId");
            // Each branch passes its own state back as a string, e.g. state 3 with progress 40
            // stores "40" and "3" plus the count; the log text marks start, in progress, pause,
            // waiting or finished.
            if(downloadState ==2){
                LogUtil.e("DownloadroadcastReceiver:开始下载 " + nodeId);
                CourseHelper.getInstance(context).updateCourseDownloadState(userEntity.getUser_id(), subjectId, nodeId, String.valueOf(downloadProgress), String.valueOf(2),downloadCount);
            }else if(downloadState ==3){
                LogUtil.e("DownloadroadcastReceiver:正在下载"+ nodeId);
                CourseHelper.getInstance(context).updateCourseDownloadState(userEntity.getUser_id(), subjectId, nodeId, String.valueOf(downloadProgress), String.valueOf(3),downloadCount);
            }else if(downloadState ==4){
                LogUtil.e("DownloadroadcastReceiver:暂停"+ nodeId);
                CourseHelper.getInstance(context).updateCourseDownloadState(userEntity.getUser_id(), subjectId, nodeId, String.valueOf(downloadProgress), String.valueOf(4),downloadCount);
            }else if(downloadState ==6){
                LogUtil.e("DownloadroadcastReceiver:等待下载"+ nodeId);
                CourseHelper.getInstance(context).updateCourseDownloadState(userEntity.getUser_id(), subjectId, nodeId, String.valueOf(downloadProgress), String.valueOf(6),downloadCount);
            }else if(downloadState ==5){
                LogUtil.e("DownloadroadcastReceiver:下载完成"+ nodeId);
                CourseHelper.getInstance(context).updateCourseDownloadState(userEntity.getUser_id(), subjectId, nodeId, String.valueOf(downloadProgress), String.valueOf(5),downloadCount);
            }else if(downloadState ==7){
                // State 7 is stored like the others but without a log line.
                CourseHelper.getInstance(context).updateCourseDownloadState(userEntity.getUser_id(), subjectId, nodeId, String.valueOf(downloadProgress), String.valueOf(7),downloadCount);
            }
        }
    }
}
