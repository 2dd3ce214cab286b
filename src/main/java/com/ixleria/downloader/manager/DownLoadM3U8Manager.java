/*
 * Queues courses for offline video download and runs each through two stages on top of the segment
 * queue inherited from DownLoadManager. A watcher thread takes the next waiting course only when
 * no segment task is queued or running. It builds the course's playlist URL and queues the
 * playlist itself as a segment task. When that finishes, the playlist is parsed and one task per
 * listed segment is queued from the saved resume point. As segments finish, the shared count field
 * becomes a 0–100 progress value sent with a state code in a package-restricted broadcast.
 */
package com.ixleria.downloader.manager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixleria.downloader.entities.DownLoadCourseInfo;
import com.ixleria.downloader.entities.DownloadTsInfo;
import com.ixleria.downloader.interfaces.DownLoadTaskListener;
import com.ixleria.downloader.utils.AssetCopyer;
import com.ixleria.downloader.utils.FileUtil;
import com.ixleria.downloader.utils.LogUtil;
import com.ixleria.downloader.utils.NetUtil;
import com.ixleria.downloader.utils.SharkJoinPlayUrl;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DownLoadM3U8Manager extends DownLoadManager {
    /**
     * Moves courses from the waiting queue into the download stages; startDownloadWatcher replaces
     * it with a new thread whenever it finds this one stopped.
     */
    private DownloadManagerThread waitDLm3u8QueueWatcher;

    private static DownLoadM3U8Manager sManager = null;

    /**
     * Action of every status broadcast; receivers read downloadState, downloadProgress and
     * downloadCount from the intent extras.
     */
    public static final String DOWNLOAD_PROGRESS_ACTION = "com.ixleria.downloader.state";

    /**
     * 待下载m3u8集合
     */
    private static LinkedList<DownLoadCourseInfo> waitDlm3u8Queue = new LinkedList<DownLoadCourseInfo>();
    /**
     * Holds the course currently being fetched; the watcher appends to it, and every stop, cancel,
     * error or completion path clears it whole rather than removing one entry.
     */
    private static LinkedList<DownLoadCourseInfo> downloadingM3U8Queue = new LinkedList<DownLoadCourseInfo>();

    /**
     * ts集合
     */
    List<String> resultList;
    /**
     * 记录ts下载成功个数
     */
    int count = 0;

    /**
     * The base constructor starts the segment watcher before this line starts the course watcher,
     * so both threads run as soon as the object exists.
     */
    public DownLoadM3U8Manager(Context context) {
        super(context);
        startDownloadWatcher();
    }

    //获得单例
    public static DownLoadM3U8Manager getInstance(Context context) {
        // Lazy singleton without locking; the context from the first call is kept for every later
        // call.
        if (sManager == null) {
            sManager = new DownLoadM3U8Manager(context);
        }
        return sManager;
    }


    /**
     * 下载ts文件
     *
     * @param courseInfo
     */
    public void dlTsFileStart(final DownLoadCourseInfo courseInfo) {
        // Reads the segment paths from the playlist file saved by downloadM3U8File; list order
        // sets both the download order and the index used for resuming.
        resultList = FileUtil.parseM3u8File(new File(courseInfo.getCache_dir(), courseInfo.getCache_filename()), null);
        // Each segment's share of 100 percent: with 40 segments each is worth 2.5, so after 7
        // finishes progress is 17.5, sent as 18 after Math.ceil. An empty list gives Infinity
        // rather than an exception and queues no segment.
        final double tsUnit = getTsProgressSize(resultList.size()); //每个ts文件下载所占比例
        // Resume point: a saved count of 4 becomes 3, so the loop restarts at index 3 and the
        // fourth segment is fetched again, and its finish brings count back to 4. A zero or
        // negative count starts from index 0.
        count = courseInfo.getCount();
        if (count > 0) {
            count--;
        } else {
            count = 0;
        }
        for (int i = count; i < resultList.size(); i++) {
            LogUtil.e("path:" + resultList.get(i));
            //包装切片信息
            DownloadTsInfo downloadTsInfo = new DownloadTsInfo(courseInfo.getSubjectId(),
                    courseInfo.getStageId(),
                    courseInfo.getNodeId(),
                    courseInfo.getPath(),
                    resultList.get(i),
                    courseInfo.getCache_dir(),
                    null,
                    new DownLoadTaskListener() {
                        @Override
                        public void onStart(String fileName, String downloadUrl) {
                            super.onStart(fileName, downloadUrl);
                        }

                        @Override
                        public void onProgress(int current) {
                            super.onProgress(current);

                        }

                        @Override
                        public boolean onConnect(int connect, String data) {
                            super.onConnect(connect, data);
                            // Connect codes 0 and 5 abort every course, not only this one; the
                            // return value is false in every case.
                            switch (connect) {
                                case 0:
                                case 5:
                                    stopAllDownload();
                                    break;
                            }
                            return false;
                        }

                        @Override
                        public void onError(String error) {
                            super.onError(error);
                            LogUtil.e("下载失败原因：" + error);
                            // One failed segment abandons the whole course: the active course and
                            // all queued and running segment tasks are dropped.
                            downloadingM3U8Queue.clear();
                            stopTsDownload();
                            // Progress here reflects only the segments that finished before the
                            // failure.
                            double downloadprogress = count * tsUnit;
                            int flag;
                            // State 4 is sent when NetUtil reports network type 0, otherwise state
                            // 7; both carry the finished-segment count.
                            if (NetUtil.getNetWorkType(context) == 0) {
                                flag = 4;
                            } else {
                                flag = 7;
                            }
                            sendBroadcast(courseInfo.getSubjectId(), courseInfo.getPath(), courseInfo.getNodeId(),
                                    flag, (int) Math.ceil(downloadprogress), count);
                        }

                        @Override
                        public void onFinish(File file, boolean isStop) {
                            super.onFinish(file, isStop);
                            // Runs for every finished segment, stopped or not, so a segment ended
                            // by a stop still advances count.
                            count++;
                            double downloadprogress = count * tsUnit;
                            // The course is complete only when count reaches the playlist length;
                            // then FileUtil.modifyM3u8File rewrites the playlist file and state 5
                            // is sent.
                            if (count == resultList.size()) {
                                LogUtil.e("下载完成：count:" + count + "下载进度：" + count * tsUnit);
                                downloadingM3U8Queue.clear();
                                FileUtil.modifyM3u8File(new File(courseInfo.getCache_dir(), courseInfo.getCache_filename()));
                                sendBroadcast(courseInfo.getSubjectId(), courseInfo.getPath(), courseInfo.getNodeId(),
                                        5, (int) Math.ceil(downloadprogress), count);

                            } else {
                                LogUtil.e("count:" + count + "下载进度：" + count * tsUnit);
                                // A stopped segment sends no state 3 progress broadcast, so it
                                // does not follow the stop path's own broadcast.
                                if (!isStop) {
                                    sendBroadcast(courseInfo.getSubjectId(), courseInfo.getPath(), courseInfo.getNodeId(),
                                            3, (int) Math.ceil(downloadprogress), count);
                                }

                            }
                        }
                    });
            // Tasks are only queued here; the inherited watcher starts them one at a time.
            addDownloadTsTask(downloadTsInfo);
        }
        // Replaces the segment watcher if a stop has ended it.
        startWatcher();
    }

    /**
     * 开始下载M3U8文件
     */
    public synchronized void startDownload(DownLoadCourseInfo courseInfo) {
        // The course is queued before the watcher calls so that a freshly created watcher finds
        // it; both calls create threads only when the current ones are missing or stopped.
        addDownloadTask(courseInfo);
        startDownloadWatcher();
        startWatcher();
    }

    /**
     * 取消下载
     *
     * @param courseInfo
     */
    public synchronized void cancelDownload(DownLoadCourseInfo courseInfo) {
        // Holding the waiting-queue lock keeps getDownloadTask from taking the course between the
        // check and the removal. Unlike stopDownload, no broadcast is sent.
        synchronized (waitDlm3u8Queue) {
            //如果待下载课程包含当前课程
            if (contans(courseInfo)) {
                //在下载队列中找到当前取消的课程
                DownLoadCourseInfo tempCourseInfo = null;
                // Matches by nodeId, the same key contans uses.
                for (int i = 0; i < waitDlm3u8Queue.size(); i++) {
                    DownLoadCourseInfo downLoadCourseInfo = waitDlm3u8Queue.get(i);
                    if (downLoadCourseInfo != null
                            && downLoadCourseInfo.getNodeId().equals(courseInfo.getNodeId())) {
                        tempCourseInfo = downLoadCourseInfo;
                        break;
                    }
                }
                if (tempCourseInfo != null) {
                    waitDlm3u8Queue.remove(tempCourseInfo);
                } else {
                    stopTsDownload();
                }
            } else if (downloadingContans(courseInfo)) {
                downloadingM3U8Queue.clear();
                stopTsDownload();
            }
        }

    }

    /**
     * 暂停指定课程的下载
     *
     * @param courseInfo
     */
    public void stopDownload(DownLoadCourseInfo courseInfo) {
        //如果待下载课程包含当前课程
        if (contans(courseInfo)) {
            //在下载队列中找到当前暂停的课程
            DownLoadCourseInfo tempCourseInfo = null;
            for (int i = 0; i < waitDlm3u8Queue.size(); i++) {
                DownLoadCourseInfo downLoadCourseInfo = waitDlm3u8Queue.get(i);
                if (downLoadCourseInfo != null
                        && downLoadCourseInfo.getNodeId().equals(courseInfo.getNodeId())) {
                    tempCourseInfo = downLoadCourseInfo;
                    break;
                }
            }
            if (tempCourseInfo != null) {
                waitDlm3u8Queue.remove(tempCourseInfo);
            } else {
                stopTsDownload();
            }
        } else {
            // When the course is not waiting, the active course and all segment work are stopped
            // without comparing the active course to courseInfo.
            downloadingM3U8Queue.clear();
            stopTsDownload();
        }
        //发送广播
        sendBroadcast(courseInfo.getSubjectId(), courseInfo.getPath(), courseInfo.getNodeId(),
                4, courseInfo.getProgress(), courseInfo.getCount());

    }

    /**
     * 停止所有下载任务
     */
    public void stopAllDownload() {
        // The watcher is stopped first so it cannot take a new course while the queues are
        // emptied; startDownloadWatcher later replaces it.
        if (!waitDLm3u8QueueWatcher.isStop) {
            waitDLm3u8QueueWatcher.setStop(true);
        }
        synchronized (waitDlm3u8Queue) {
            for (int i = 0; i < waitDlm3u8Queue.size(); i++) {
                DownLoadCourseInfo downLoadCourseInfo = waitDlm3u8Queue.get(i);
                // Each waiting course gets a state 4 broadcast with its stored progress before the
                // queue is cleared.
                sendBroadcast(downLoadCourseInfo.getSubjectId(), downLoadCourseInfo.getPath(), downLoadCourseInfo.getNodeId(),
                        4, downLoadCourseInfo.getProgress(), downLoadCourseInfo.getCount());
            }
            waitDlm3u8Queue.clear();
        }
        for (int i = 0; i < downloadingM3U8Queue.size(); i++) {
            DownLoadCourseInfo downLoadCourseInfo = downloadingM3U8Queue.get(i);
            sendBroadcast(downLoadCourseInfo.getSubjectId(), downLoadCourseInfo.getPath(), downLoadCourseInfo.getNodeId(),
                    4, downLoadCourseInfo.getProgress(), downLoadCourseInfo.getCount());
        }
        downloadingM3U8Queue.clear();
        // Ends with the segment stop, so both queued and running segment tasks are dropped too.
        stopTsDownload();
    }

    /**
     * 开始所有下载任务
     */
    public void startAllDownload(List<DownLoadCourseInfo> list) {
        if (!waitDLm3u8QueueWatcher.isStop) {
            waitDLm3u8QueueWatcher.setStop(false);
        }
        if (!dlTsQueueWatcherThread.isStop) {
            dlTsQueueWatcherThread.setStop(false);
        }
        // New courses are queued before the watcher calls. Threads ended by a stop are replaced by
        // new ones, not resumed.
        addDownloadTaskList(list);
        startDownloadWatcher();
        startWatcher();
    }

    /**
     * 获取每个ts所占进度总进度的比例
     *
     * @param size
     */
    public double getTsProgressSize(int size) {
        // Percent per segment, for example 100.0 / 8 = 12.5; a size of 0 gives Infinity because
        // this is floating-point division.
        double TsUnit = 100.0 / size;
        return TsUnit;
    }

    /**
     * 待下载任务队列添加一个下载任务
     */
    public void addDownloadTask(DownLoadCourseInfo courseInfo) {
        synchronized (waitDlm3u8Queue) {
            // Duplicates are judged by nodeId. A duplicate is not appended, but it still raises a
            // toast and gets the state 6 broadcast.
            if (!contans(courseInfo)) {
                sendBroadcast(courseInfo.getSubjectId(), courseInfo.getPath(), courseInfo.getNodeId(),
                        6, courseInfo.getProgress(), courseInfo.getCount());

                waitDlm3u8Queue.addLast(courseInfo);
            } else {
                Toast.makeText(context, "已经在下载队列中", Toast.LENGTH_SHORT).show();
                sendBroadcast(courseInfo.getSubjectId(), courseInfo.getPath(), courseInfo.getNodeId(),
                        6, courseInfo.getProgress(), courseInfo.getCount());

            }
        }
    }

    /**
     * 待下载任务队列添加一组下载任务
     */
    public void addDownloadTaskList(List<DownLoadCourseInfo> list) {
        // A null list is ignored; each entry goes through addDownloadTask, so duplicates are
        // skipped one by one.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                addDownloadTask(list.get(i));
            }
        }
    }

    /**
     * 从待下载任务队列里面取出一个
     *
     * @return 返回第一个元素
     */
    public DownLoadCourseInfo getDownloadTask() {
        synchronized (waitDlm3u8Queue) {
            DownLoadCourseInfo downLoadTask = null;
            // Returns null when the queue is empty, which the watcher treats as a cue to sleep and
            // poll again.
            if (waitDlm3u8Queue.size() > 0) {
                System.out.println("取出M3U8下载任务");
                downLoadTask = waitDlm3u8Queue.removeFirst();
            }
            return downLoadTask;
        }
    }


    /**
     * 申请M3U8文件请求
     *
     * @param courseInfo
     */
    public void requestM3U8Url(DownLoadCourseInfo courseInfo) {
        // Long.parseLong throws NumberFormatException when videoId is not a decimal long. When
        // makeUrl returns null, nothing is queued and no broadcast is sent, and the course remains
        // in downloadingM3U8Queue.
        String url = SharkJoinPlayUrl.makeUrl(courseInfo.getUser_id(), courseInfo.getSid(), Long.parseLong(courseInfo.getVideoId()), courseInfo.getNodeId());
        if (url != null) {
            // The generated URL replaces the course path, which later broadcasts and the segment
            // tasks carry.
            courseInfo.setPath(url);
            downloadM3U8File(courseInfo);
        }
    }

    /**
     * 下载M3u8文件
     *
     * @param courseInfo
     */
    public void downloadM3U8File(final DownLoadCourseInfo courseInfo) {
        // State 3 is sent before the playlist request is even queued.
        sendBroadcast(courseInfo.getSubjectId(), courseInfo.getPath(), courseInfo.getNodeId(),
                3, courseInfo.getProgress(), courseInfo.getCount());

        //添加m3u8文件下载任务
        addDownloadTsTask(new DownloadTsInfo(
                courseInfo.getSubjectId(),
                courseInfo.getStageId(),
                courseInfo.getNodeId(),
                courseInfo.getPath(),
                courseInfo.getPath(),
                courseInfo.getCache_dir(),
                courseInfo.getCache_filename(),
                new DownLoadTaskListener() {
                    @Override
                    public void onStart(String fileName, String downloadUrl) {
                        super.onStart(fileName, downloadUrl);
                    }

                    @Override
                    public void onProgress(int current) {
                        super.onProgress(current);
                    }

                    @Override
                    public boolean onConnect(int connect, String data) {
                        super.onConnect(connect, data);
                        switch (connect) {
                            case 0:
                            case 5:
                                stopAllDownload();
                                break;
                        }
                        return false;
                    }

                    @Override
                    public void onFinish(File file, boolean isStop) {
                        super.onFinish(file, isStop);
                        LogUtil.e("M3u8文件下载成功：" + file.getName());
                        // A stopped playlist download only reports state 4; segment work begins
                        // only for a playlist that finished without a stop.
                        if (isStop) {
                            sendBroadcast(courseInfo.getSubjectId(), courseInfo.getPath(), courseInfo.getNodeId(),
                                    4, courseInfo.getProgress(), courseInfo.getCount());

                        } else {
                            // AssetCopyer receives the course cache directory before the playlist
                            // saved there is parsed.
                            new AssetCopyer(context, courseInfo.getCache_dir());
                            dlTsFileStart(courseInfo);

                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        // A failed playlist drops the active course and all segment work, then
                        // reports state 7.
                        downloadingM3U8Queue.clear();
                        stopTsDownload();
                        LogUtil.e("M3U8文件下载失败：" + error);
                        sendBroadcast(courseInfo.getSubjectId(), courseInfo.getPath(), courseInfo.getNodeId(),
                                7, courseInfo.getProgress(), courseInfo.getCount());

                    }
                }
        ));
        startWatcher();
    }

    /**
     * M3U8下载任务队列的监听线程
     */
    public void startDownloadWatcher() {
        // A running watcher is kept. A Thread cannot be started twice, so a stopped watcher is
        // replaced by a new one that is then started.
        if (waitDLm3u8QueueWatcher != null) {
            if (waitDLm3u8QueueWatcher.isStop) {
                waitDLm3u8QueueWatcher = null;
                waitDLm3u8QueueWatcher = new DownloadManagerThread();
                waitDLm3u8QueueWatcher.start();
            }
        } else {
            waitDLm3u8QueueWatcher = new DownloadManagerThread();
            waitDLm3u8QueueWatcher.start();
        }
    }


    /**
     * 判断待下载队列是否包含指定课程
     *
     * @param courseInfo
     * @return
     */
    public synchronized boolean contans(DownLoadCourseInfo courseInfo) {
        // Linear scan of the waiting queue by nodeId; a null courseInfo is never reported as
        // contained.
        if (courseInfo != null) {
            boolean flag = false;
            for (int i = 0; i < waitDlm3u8Queue.size(); i++) {
                DownLoadCourseInfo downLoadCourseInfo = waitDlm3u8Queue.get(i);
                if (downLoadCourseInfo != null
                        && downLoadCourseInfo.getNodeId().equals(courseInfo.getNodeId())) {
                    flag = true;
                    break;
                }
            }
            return flag;
        }
        return false;
    }

    /**
     * 判断下载任务队列是否包含指定课程
     *
     * @param courseInfo
     * @return
     */
    public synchronized boolean downloadingContans(DownLoadCourseInfo courseInfo) {
        // The same nodeId match over the active-course queue, done under that queue's lock.
        if (courseInfo != null) {
            boolean flag = false;
            synchronized (downloadingM3U8Queue) {
                for (int i = 0; i < downloadingM3U8Queue.size(); i++) {
                    DownLoadCourseInfo downLoadCourseInfo = downloadingM3U8Queue.get(i);
                    if (downLoadCourseInfo != null
                            && downLoadCourseInfo.getNodeId().equals(courseInfo.getNodeId())) {
                        flag = true;
                        break;
                    }
                }
            }
            return flag;
        }
        return false;
    }

    /**
     * setPackage limits delivery to receivers in this app's own package; the extras carry the
     * course ids, state code, rounded progress and finished-segment count.
     */
    public void sendBroadcast(String subjectId, String downloadUrl, String nodeId,
                              int downloadState, int downloadProgress, int downloadCount) {
        //发送广播
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_PROGRESS_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("nodeId", nodeId);
        intent.putExtra("downloadState", downloadState);
        intent.putExtra("downloadProgress", downloadProgress);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("downloadCount", downloadCount);
        context.sendBroadcast(intent);
    }

    /**
     * Polls every 1000 ms and takes a course only when the inherited segment queue is empty and
     * the thread pool has no active task, so one course's playlist and segments finish before the
     * next course starts.
     */
    public class DownloadManagerThread extends Thread {
        private final int SLEEP_TIME = 1000;
        private volatile boolean isStop = false;

        @Override
        public void run() {
            while (true) {
                if (isStop) {
                    break;
                }
                //待下载ts队列不为空或者下载线程池有任务时等待
                if (waitDlTsQueue.size() != 0 || mExecutor.getActiveCount() != 0) {
                    //休息1000ms
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    //取出m3u8下载任务
                    DownLoadCourseInfo downloadTask = getDownloadTask();
                    if (downloadTask != null) {
                        // The course is recorded as active before the request, so stop and cancel
                        // paths can find it.
                        downloadingM3U8Queue.addLast(downloadTask);
                        requestM3U8Url(downloadTask);
                    } else {
                        //队列为空时同样等待
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Setting true only ends the loop at its next check; a course already in progress is not
         * affected.
         */
        public void setStop(boolean stop) {
            isStop = stop;
        }
    }
}
