/*
 * Downloads one media file for a subject, stage and node into a local file, and keeps its record
 * in the database behind DownLoadManager.sDBManager. run() first reports a file that is already
 * complete. Otherwise it derives a file name, discards any stored record and partial file, and
 * checks the network type. It then registers itself with DownLoadManager and submits a
 * DownLoadThread to the shared executor. The thread streams the HTTP body into the file and
 * reports each chunk to onThreadProgress, which adds up totals, emits whole percents and finishes
 * or saves state. fileLength stays 0 until the thread gets a 200 response, and isStop, set through
 * setStop, ends the read loops.
 */
package com.ixleria.downloader;

import android.content.Context;
import android.util.Log;

import com.ixleria.downloader.entities.DownLoadTaskInfo;
import com.ixleria.downloader.entities.DownloadTsInfo;
import com.ixleria.downloader.entities.ThreadInfo;
import com.ixleria.downloader.interfaces.DownLoadTaskListener;
import com.ixleria.downloader.interfaces.IDownloadThreadListener;
import com.ixleria.downloader.manager.DownLoadManager;
import com.ixleria.downloader.utils.FileUtil;
import com.ixleria.downloader.utils.LogUtil;
import com.ixleria.downloader.utils.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.UUID;

/**
 * Runs on an executor and also serves as the progress sink for its own download threads.
 */
public class DownLoadTask implements Runnable, IDownloadThreadListener {
    /**
     * Written by setStop on one thread and read by the read loops of DownLoadThread on another;
     * volatile makes the write visible to those loops.
     */
    public volatile boolean isStop;
    /**
     * When true, run() starts one DownLoadThread per entry of mThreadInfos instead of a fresh one,
     * and those threads do not insert their ThreadInfo again.
     */
    public boolean isResume;
    private Context context;
    private DownloadTsInfo downloadTsInfo;
    private DownLoadTaskListener mListener;
    /**
     * Bytes received so far across every thread of this task, summed in onThreadProgress.
     */
    private int totalProgress;
    /**
     * Last whole percent passed to onProgress, kept so that the same percent is not reported
     * twice.
     */
    private int totalProgressIn100;
    /**
     * Content length from the 200 response, shared with the threads; it is -1 when the server
     * sends no length.
     */
    private int fileLength;
    private DownLoadTaskInfo downLoadTaskInfo;
    private List<ThreadInfo> mThreadInfos;
    private boolean isExists;
    /**
     * Starts true, so network types other than 0 and 5 proceed without asking the listener.
     */
    private boolean isConnect = true;

    public DownLoadTask(Context context, DownloadTsInfo downloadTsInfo, DownLoadTaskListener listener) {
        this.context = context;
        this.downloadTsInfo = downloadTsInfo;
        this.mListener = listener;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    @Override
    public void run() {
        // Looks up the stored record by subject, stage, node and download URL; null means nothing
        // is stored for that key.
        downLoadTaskInfo = DownLoadManager.sDBManager.queryTaskInfoByUrl(downloadTsInfo.subjectId, downloadTsInfo.stageId, downloadTsInfo.nodeId, downloadTsInfo.downloadPath);
        // A record counts as complete only when stored progress equals stored length and the file
        // is still on disk; then no connection is made.
        if (downLoadTaskInfo != null && downLoadTaskInfo.progress == downLoadTaskInfo.length && downLoadTaskInfo.dlLocalFile.exists()) {
            if(mListener!=null){
                mListener.onFinish(downLoadTaskInfo.dlLocalFile,isStop);
                DownLoadManager.removeDownloadTask(downLoadTaskInfo.baseUrl);
            }
            LogUtil.e("已下载完成");
        } else {
            // A name is derived only when the caller gave none. For example, "seg1.ts?k=1" is cut
            // at ".ts?" plus 3 and becomes "seg1.ts", and "index.m3u8" becomes "index.m3u8.ts",
            // which still passes the ".m3u8" check further down.
            if (downloadTsInfo.fileName == null) {
                String fileName = FileUtil.getFileNameFromUrl(downloadTsInfo.downloadPath).replace("/","");
                if (fileName.contains(".ts?")) {
                    fileName = fileName.substring(0, fileName.indexOf(".ts?") + 3);
                } else if(fileName.contains(".ts")){
                    fileName = fileName.substring(0, fileName.indexOf(".ts") + 3);
                }else{
                    fileName += ".ts";
                }
                downloadTsInfo.fileName = fileName;
            }

            if (mListener != null) {
                mListener.onStart(downloadTsInfo.fileName, downloadTsInfo.downloadPath);
            }
            File mFile = new File(downloadTsInfo.dirPath, downloadTsInfo.fileName);
            // A new record is built when none is stored or the target file is gone;
            // FileUtil.createFile makes the file, both URLs are the download path, and progress
            // and length start at 0.
            if (downLoadTaskInfo == null || !mFile.exists()) {
                downLoadTaskInfo = new DownLoadTaskInfo(FileUtil.createFile(downloadTsInfo.dirPath, downloadTsInfo.fileName), downloadTsInfo.downloadPath, downloadTsInfo.downloadPath, 0, 0, downloadTsInfo.subjectId, downloadTsInfo.stageId, downloadTsInfo.nodeId);
            }

            // Any stored record for the key is deleted, along with its file when present, so each
            // run restarts from byte 0; the thread inserts the record again once it knows the
            // length.
            if (DownLoadManager.sDBManager.queryTaskInfoByUrl(downLoadTaskInfo.subjectId, downLoadTaskInfo.stageId, downLoadTaskInfo.nodeId, downLoadTaskInfo.baseUrl) != null) {
                if (!downLoadTaskInfo.dlLocalFile.exists()) {
                    DownLoadManager.sDBManager.deleteTaskInfo(downLoadTaskInfo.subjectId, downLoadTaskInfo.stageId, downLoadTaskInfo.nodeId, downLoadTaskInfo.baseUrl);
                } else {
                    downLoadTaskInfo.dlLocalFile.delete();
                    DownLoadManager.sDBManager.deleteTaskInfo(downLoadTaskInfo.subjectId, downLoadTaskInfo.stageId, downLoadTaskInfo.nodeId, downLoadTaskInfo.baseUrl);
                }
            }
            // Type 0 is reported to the listener and always blocks the download. Type 5 lets the
            // listener's boolean decide, and with no listener isConnect stays true.
            if (NetUtil.getNetWorkType(context) == 0) {
                if (mListener != null) {
                    mListener.onConnect(0, "无网络连接");
                }
                isConnect = false;
            } else if (NetUtil.getNetWorkType(context) == 5) {
                if (mListener != null) {
                    isConnect = mListener.onConnect(5, "正在使用非WIFI网络下载");
                }
            }

            if (isConnect)
            {
                // removeDownloadTask, called with this same baseUrl on the finish, stop and error
                // paths, undoes this registration.
                DownLoadManager.addDownloadTask(downLoadTaskInfo.baseUrl, this);
                if (isResume)
                {
                    for (ThreadInfo info : mThreadInfos)
                    {
                        DownLoadManager.mExecutor.execute(new DownLoadThread(info, mListener, this));
                    }
                }
                else
                {
                    try {
                        // A playlist name in either letter case gets one thread whose end is
                        // fileLength, which is still 0 here; the thread overwrites end with the
                        // response length.
                        if (downLoadTaskInfo.dlLocalFile.getName().contains(".m3u8") || downLoadTaskInfo.dlLocalFile.getName().contains(".M3U8")) {
                            if (downLoadTaskInfo.dlLocalFile.exists()) {
                                downLoadTaskInfo.dlLocalFile.delete();
                            }
                            ThreadInfo info = new ThreadInfo(downLoadTaskInfo.dlLocalFile, downLoadTaskInfo.baseUrl, downLoadTaskInfo.realUrl, 0, fileLength, UUID.randomUUID().toString(), downloadTsInfo.subjectId, downloadTsInfo.stageId, downloadTsInfo.nodeId);
                            DownLoadManager.mExecutor.execute(new DownLoadThread(info, mListener, this));
                        } else {
                            // The file is deleted before writing because RandomAccessFile
                            // overwrites bytes but never shortens an existing file, so an old
                            // longer file would keep stale bytes at its tail.
                            if (downLoadTaskInfo.dlLocalFile.exists()) {
                                downLoadTaskInfo.dlLocalFile.delete();
                            }
                            // Segments use a random thread id and the stored length, which
                            // is 0 for a fresh record until the response arrives.
                            ThreadInfo info = new ThreadInfo(downLoadTaskInfo.dlLocalFile, downLoadTaskInfo.baseUrl, downLoadTaskInfo.realUrl, 0, downLoadTaskInfo.length, UUID.randomUUID().toString(), downloadTsInfo.subjectId, downloadTsInfo.stageId, downloadTsInfo.nodeId);
                            DownLoadManager.mExecutor.execute(new DownLoadThread(info, mListener, this));
                        }
                    } catch (Exception e) {
                        // Reached when building the ThreadInfo or submitting it to the executor
                        // throws. The total so far is saved only when a stored record exists, and
                        // the message then goes to the listener.
                        if (DownLoadManager.sDBManager.queryTaskInfoByUrl(downLoadTaskInfo.subjectId, downLoadTaskInfo.stageId, downLoadTaskInfo.nodeId, downLoadTaskInfo.baseUrl) != null)
                        {
                            downLoadTaskInfo.progress = totalProgress;
                            DownLoadManager.sDBManager.updateTaskInfo(downLoadTaskInfo);
                            DownLoadManager.removeDownloadTask(downLoadTaskInfo.baseUrl);
                        }
                        if (mListener != null)
                        {
                            mListener.onError(e.getMessage());
                        }
                    }
                }
            }
            else
            {
                // With the network blocked, the task unregisters and reports an error without
                // starting any thread.
                LogUtil.e("链接失败");
                DownLoadManager.removeDownloadTask(downLoadTaskInfo.baseUrl);

                if (mListener != null)
                {
                    mListener.onError("链接失败");
                }
            }
        }
    }

    /**
     * 子线程回调下载进度
     */
    @Override
    public void onThreadProgress(int size) {
        // Runs on the download thread after each chunk, with its byte count, and once with 0 at
        // the end of a stream of unknown length. For example, 512000 of 1024000 bytes gives 50.
        // Requiring fileLength > 0 keeps the 0 and -1 length cases from being reported as
        // percents.
        totalProgress += size;
        int tmp = (int) (totalProgress * 1.0 / fileLength * 100);
        if (mListener != null && fileLength > 0 && tmp != totalProgressIn100) {
            mListener.onProgress(tmp);//回调下载进度
            totalProgressIn100 = tmp;
        }
        // Finishing needs an exact match, so with length -1 it waits until the thread sets
        // fileLength to totalProgress and sends 0.
        if (fileLength == totalProgress) {
            downLoadTaskInfo.progress = totalProgress;
            DownLoadManager.sDBManager.updateTaskInfo(downLoadTaskInfo);
            DownLoadManager.removeDownloadTask(downLoadTaskInfo.baseUrl);
            if (mListener != null)
            {
                mListener.onFinish(downLoadTaskInfo.dlLocalFile,isStop);
            }
        }
        // While isStop is true, every callback stores the current total in the record and
        // unregisters the task.
        if(isStop){
            downLoadTaskInfo.progress = totalProgress;
            DownLoadManager.sDBManager.updateTaskInfo(downLoadTaskInfo);
            DownLoadManager.removeDownloadTask(downLoadTaskInfo.baseUrl);
        }
    }

    /**
     * 下载线程
     */
    public class DownLoadThread implements Runnable {
        /**
         * The byte range and the target file; end is overwritten with the response length before
         * reading.
         */
        private ThreadInfo info;
        /**
         * Shadows the outer mListener and receives per-chunk byte counts, which is why the error
         * path names DownLoadTask.this.mListener explicitly.
         */
        private IDownloadThreadListener mListener;
        /**
         * Bytes this thread has written, used to move info.start forward when a stopped or failed
         * range is saved.
         */
        private int progress;
        /**
         * Used here only for the playlist finish callback.
         */
        private DownLoadTaskListener downLoadTaskListener;

        public DownLoadThread(ThreadInfo info, DownLoadTaskListener downLoadTaskListener, IDownloadThreadListener listener) {
            this.info = info;
            mListener = listener;
            this.downLoadTaskListener = downLoadTaskListener;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            InputStream is = null;
            try {
                conn = NetUtil.buildConnection(info.realUrl);
                // Mode "rwd" writes each content update synchronously to the storage device.
                raf = new RandomAccessFile(info.dlLocalFile, "rwd");
                // Any other response code is reported as an error below.
                if (conn.getResponseCode() == 200)//200 OK.
                {
                    // On 200 the response length becomes the shared fileLength, this range's end
                    // and the record length, and the record is inserted with that length.
                    fileLength = conn.getContentLength();
                    info.end = fileLength;
                    downLoadTaskInfo.length = fileLength;
                    DownLoadManager.sDBManager.insertTaskInfo(downLoadTaskInfo);
                    // Playlists are streamed with no progress callbacks. The record is then
                    // deleted, the task unregisters, and onFinish receives isStop, so a stopped
                    // playlist also reports finish with isStop true.
                    if (info.dlLocalFile.getName().contains(".m3u8") || info.dlLocalFile.getName().contains(".M3U8")) {
                        is = conn.getInputStream();
                        raf.seek(info.start);
                        int len;
                        byte[] b = new byte[1024];
                        while ((!isStop) && (len = is.read(b)) != -1) {
                            raf.write(b, 0, len);
                        }
                        LogUtil.e(info.dlLocalFile.getName() + "下载完成");
                        DownLoadManager.sDBManager.deleteTaskInfo(info.subjectId, info.stageId, info.nodeId, info.baseUrl);
                        DownLoadManager.removeDownloadTask(info.baseUrl);
                        if (downLoadTaskListener != null) {
                            downLoadTaskListener.onFinish(info.dlLocalFile,isStop);
                        }
                    } else {
                        // A fresh download stores its ThreadInfo so that a stopped range can be
                        // updated later; resumed threads already have a stored ThreadInfo.
                        if (!isResume) {
                            DownLoadManager.sDBManager.insertThreadInfo(info);
                        }
                        is = conn.getInputStream();
                        Log.e("test", "range:" + (info.end - info.start) + " contentLength:" + conn.getContentLength());
                        raf.seek(info.start);
                        int len;
                        // With start 0 and length 1024000, total is 1024000. With an unknown
                        // length, end is -1 and total is -1, so the thread record is deleted after
                        // the first chunk.
                        int total = info.end - info.start;
                        byte[] b = new byte[1024];
                        while ((!isStop) && (len = is.read(b)) != -1) {
                            raf.write(b, 0, len);
                            progress += len;
                            //通知目前已经下载完成的数据长度
                            mListener.onThreadProgress(len);
                            if (progress >= total) {
                                DownLoadManager.sDBManager.deleteThreadInfoById(info.id);
                            }
                        }
                        // For an unknown length, the received total becomes the length once the
                        // stream ends; for example, 300000 bytes sets fileLength to 300000, and
                        // the 0-byte callback then finishes the task.
                        if (!isStop && total < 0) {
                            fileLength = totalProgress;
                            downLoadTaskInfo.length = fileLength;
                            mListener.onThreadProgress(0);
                        }
                        // A stopped range is saved with start moved by the bytes written, so start
                        // 0 with 400000 written resumes at 400000 through the seek above.
                        if (isStop) {
                            if (DownLoadManager.sDBManager.queryThreadInfoById(info.id) != null) {
                                info.start = info.start + progress;
                                DownLoadManager.sDBManager.updateThreadInfo(info);
                            }
                        }
                    }
                } else {
                    // Any code other than 200 becomes an IOException so that it takes the same
                    // catch path.
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
            } catch (Exception e) {
                // The range is saved as on the stop path, then the task unregisters and the outer
                // listener gets an error.
                e.printStackTrace();
                if (DownLoadManager.sDBManager.queryThreadInfoById(info.id) != null) {
                    info.start = info.start + progress;
                    DownLoadManager.sDBManager.updateThreadInfo(info);
                }
                DownLoadManager.removeDownloadTask(info.baseUrl);
                if (DownLoadTask.this.mListener != null) {
                    DownLoadTask.this.mListener.onError("下载错误");
                }
            } finally {
                // Stream and file are closed, with close errors only printed, and the connection
                // is dropped on every exit.
                try {
                    if (is != null) is.close();
                    if (raf != null) raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }
        }
    }
}
