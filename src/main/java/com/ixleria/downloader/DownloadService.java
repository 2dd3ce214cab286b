/*
 * Android service that takes commands through startService intents and passes them to the
 * DownLoadM3U8Manager obtained in onCreate. The "flag" extra picks the action, and the
 * serializable extras "DownLoadCourseInfo" and "DownLoadCourseInfoList" carry the targets.
 * onCreate also stores a static reference for getInstance. Binding returns null, and onDestroy
 * stops all downloads through the manager.
 */
package com.ixleria.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixleria.downloader.entities.DownLoadCourseInfo;
import com.ixleria.downloader.manager.DownLoadM3U8Manager;

import java.util.ArrayList;

public class DownloadService extends Service {
    /**
     * Set in onCreate; getInstance returns null until the service has been created.
     */
    private static DownloadService instance;
    private int progress=0;
    private int flag;
    /**
     * START through FAILED are the broadcast states matched by DownloadProgressBroadcastReceiver.
     * WAIT, PAUSE, PAUSEALL, CANCEL and STARTALL select commands in onStartCommand.
     */
    public static final int FLAG_DOWNLOAD_START=2;
    public static final int FLAG_DOWNLOAD_DOING=3;
    public static final int FLAG_DOWNLOAD_DONE=5;
    public static final int FLAG_DOWNLOAD_WAIT=6;
    public static final int FLAG_DOWNLOAD_FAILED=7;
    public static final int FLAG_DOWNLOAD_PAUSE=4;
    public static final int FLAG_DOWNLOAD_PAUSEALL=8;
    public static final int FLAG_DOWNLOAD_CANCEL=9;
    public static final int FLAG_DOWNLOAD_NETSTATE=10;
    public static final int FLAG_DOWNLOAD_STARTALL=11;

    public static DownloadService getInstance(){
        return instance;
    }
    private  DownLoadM3U8Manager downLoadM3U8Manager;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        instance=this;
        super.onCreate();
        downLoadM3U8Manager=DownLoadM3U8Manager.getInstance(this);

    }



    /**
     * Service.onStartCommand calls onStart, so this empty override leaves the super call below
     * doing nothing more than choosing the return value.
     */
    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public int onStartCommand(Intent intent, int imf, int startId) {
        // A restarted sticky service can get a null intent, which goes straight to super without
        // reading extras.
        if (intent == null) {
            return super.onStartCommand(intent, imf, startId);
        }
        int downloadState=intent.getIntExtra("flag",0);
        // Both extras are read for every command, and the one a command does not use is simply
        // null.
        DownLoadCourseInfo downLoadCourseInfo= (DownLoadCourseInfo) intent.getExtras().getSerializable("DownLoadCourseInfo");
        ArrayList<DownLoadCourseInfo> downLoadCourseInfoList= (ArrayList<DownLoadCourseInfo>) intent.getExtras().getSerializable("DownLoadCourseInfoList");
        // Flag 0 and any unlisted value, START and DOING among them, fall through to
        // startDownload, the same as WAIT.
        if(downloadState==FLAG_DOWNLOAD_STARTALL){
            startAllDownload(downLoadCourseInfoList);
        }else if(downloadState==FLAG_DOWNLOAD_WAIT){
            startDownload(downLoadCourseInfo);
        }else if(downloadState==FLAG_DOWNLOAD_PAUSE){
            stopDownload(downLoadCourseInfo);
        }else if(downloadState==FLAG_DOWNLOAD_PAUSEALL){
            stopAllDownload(downLoadCourseInfoList);
        }else if(downloadState==FLAG_DOWNLOAD_CANCEL){
            cancelDownload(downLoadCourseInfo);
        }else {
            startDownload(downLoadCourseInfo);
        }

        return super.onStartCommand(intent, imf, startId);
    }

    private void startDownload(DownLoadCourseInfo downLoadCourseInfo){
        downLoadM3U8Manager.startDownload(downLoadCourseInfo);
    }

    private void startAllDownload(ArrayList<DownLoadCourseInfo> downLoadCourseInfoList){
        downLoadM3U8Manager.startAllDownload(downLoadCourseInfoList);
    }

    private void stopAllDownload(ArrayList<DownLoadCourseInfo> downLoadCourseInfoList){
        // Stops each listed item in turn, unlike the no-argument overload below, which asks the
        // manager to stop everything.
        for(int i=0;i<downLoadCourseInfoList.size();i++){
            downLoadM3U8Manager.stopDownload(downLoadCourseInfoList.get(i));
        }
    }

    private void stopDownload(DownLoadCourseInfo downLoadCourseInfo){
        downLoadM3U8Manager.stopDownload(downLoadCourseInfo);
    }

    public void cancelDownload(DownLoadCourseInfo downLoadCourseInfo){
        downLoadM3U8Manager.cancelDownload(downLoadCourseInfo);
    }

    private void stopAllDownload(){
        downLoadM3U8Manager.stopAllDownload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The no-argument overload, so every download the manager knows of is stopped when the
        // service ends.
        stopAllDownload();
    }

    public int getProgress(){
        return progress;
    }

    public int getFlag(){
        return flag;
    }
}
