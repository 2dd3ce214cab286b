/*
 * Receives broadcasts with action "com.ixleria.downloader.state" and reads the state, progress,
 * count, URL, node and subject extras from each. It calls the DownloadProgressListener method
 * whose DownloadService flag equals the state. Only the start, doing, pause, wait, done and failed
 * states lead to a call.
 */
package com.ixleria.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixleria.downloader.interfaces.DownloadProgressListener;

/**
 * Turns "com.ixleria.downloader.state" broadcasts into listener calls chosen by downloadState.
 */
public class DownloadProgressBroadcastReceiver extends BroadcastReceiver{
    /**
     * Called without a null check, so it must be set before a matching broadcast arrives.
     */
    public DownloadProgressListener progressListener;

    public DownloadProgressBroadcastReceiver(DownloadProgressListener progressListener){
        this.progressListener=progressListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String strAction = intent.getAction();
        // A null action or any other action is ignored.
        if (strAction != null) {
            if (strAction.equals("com.ixleria.downloader.state")) {
                // Missing int extras default to 0 and missing strings to null; state 0 equals no
                // FLAG_ constant, so such a broadcast calls nothing.
                int downloadState = intent.getIntExtra("downloadState", 0);
                int downloadProgress = intent.getIntExtra("downloadProgress", 0);
                int downloadCount = intent.getIntExtra("downloadCount", 0);
                String downloadUrl = intent.getStringExtra("downloadUrl");
                String nodeId = intent.getStringExtra("nodeId");
                String subjectId=intent.getStringExtra("subjectId");
                if(downloadState==DownloadService.FLAG_DOWNLOAD_START){
                    progressListener.downloadStart(subjectId,nodeId,downloadUrl,downloadProgress,downloadCount);
                }else if(downloadState==DownloadService.FLAG_DOWNLOAD_DOING){
                    progressListener.downloading(subjectId,nodeId,downloadUrl,downloadProgress,downloadCount);
                }else if(downloadState==DownloadService.FLAG_DOWNLOAD_PAUSE){
                    progressListener.downloadPause(subjectId,nodeId,downloadUrl,downloadProgress,downloadCount);
                }else if(downloadState==DownloadService.FLAG_DOWNLOAD_WAIT){
                    progressListener.downloadWait(subjectId,nodeId,downloadUrl,downloadProgress,downloadCount);
                }else if(downloadState==DownloadService.FLAG_DOWNLOAD_DONE){
                    progressListener.downloaded(subjectId,nodeId,downloadUrl,downloadProgress,downloadCount);
                }else if(downloadState==DownloadService.FLAG_DOWNLOAD_FAILED){
                    progressListener.downloadFailed(subjectId,nodeId,downloadUrl,downloadProgress,downloadCount);
                }
            }
        }
    }
}
