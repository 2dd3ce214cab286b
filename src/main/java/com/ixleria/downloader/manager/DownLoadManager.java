/*
 * Downloads queued segment tasks one at a time on a shared four-thread pool. A watcher thread
 * polls every 500 ms and starts the next queued DownloadTsInfo only when the in-progress table is
 * empty. It wraps the entry in a DownLoadTask keyed by its download path and submits it to the
 * pool. The queue, table and pool are static and shared by every instance, but each constructor
 * replaces the queue and table with new empty ones. Stopping sets the watcher's flag and each
 * running task's stop flag.
 */
package com.ixleria.downloader.manager;

import android.content.Context;
import android.widget.Toast;

import com.ixleria.downloader.DownLoadTask;
import com.ixleria.downloader.entities.DownloadTsInfo;
import com.ixleria.downloader.interfaces.DownLoadTaskListener;
import com.ixleria.downloader.utils.LogUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Description: DownLoadManager
 */
public class DownLoadManager {
    public Context context;

    private static final int THREAD_POOL_SIZE = 4;
    /**
     * Four threads, yet the watcher submits only while sTaskDLing is empty, so the pool is not
     * filled by queued segments.
     */
    public static ThreadPoolExecutor mExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    /**
     * 存储下载记录的DBManager类
     */
    public static DBManager sDBManager;

    /**
     * 待下载ts集合
     */
    public static LinkedList<DownloadTsInfo> waitDlTsQueue;

    /**
     * 正在下载ts的任务队列，保证多线程下载时 避免下载重复同一个资源
     * 存储的Key用来区分标识正在下载的资源。同步访问需要保证线程安全
     */
    public static Hashtable<String, DownLoadTask> sTaskDLing;

    /**
     * Ts下载队列监听线程
     */
    public DlTsQueueWatcherThread dlTsQueueWatcherThread;


    private static DownLoadManager sManager;

    public DownLoadManager(Context context) {
        this.context = context;
        sDBManager = DBManager.getInstance(context);
        // Each construction replaces the shared table and queue, dropping whatever an earlier
        // instance held.
        sTaskDLing = new Hashtable<String, DownLoadTask>();
        sTaskDLing.clear();
        waitDlTsQueue = new LinkedList<DownloadTsInfo>();
        startWatcher();
    }

    /**
     * A singleton separate from DownLoadM3U8Manager.getInstance, created without locking.
     */
    public static DownLoadManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new DownLoadManager(context);
        }
        return sManager;
    }

    /**
     * 启动Ts队列监听线程，已在运行时不再重复启动
     */
    public void startWatcher() {
        // A Thread cannot restart, so a stopped watcher is replaced by a new one; a running one is
        // left alone.
        if (dlTsQueueWatcherThread != null) {
            if (dlTsQueueWatcherThread.isStop) {
                dlTsQueueWatcherThread = null;
                dlTsQueueWatcherThread = new DlTsQueueWatcherThread();
                dlTsQueueWatcherThread.start();

            }
        } else {
            dlTsQueueWatcherThread = new DlTsQueueWatcherThread();
            dlTsQueueWatcherThread.start();
        }

    }

    /**
     * Ts文件队列中添加一个下载任务
     */
    public void addDownloadTsTask(DownloadTsInfo downloadTsInfo) {
        synchronized (waitDlTsQueue) {

            // Duplicates are judged by DownloadTsInfo.equals; a duplicate only raises a toast.
            if (!waitDlTsQueue.contains(downloadTsInfo)) {
                waitDlTsQueue.addLast(downloadTsInfo);
            } else {
                Toast.makeText(context, "已经在下载队列中", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 从待下载Ts任务队列里面取出一个
     *
     * @return 返回第一个元素
     */
    public DownloadTsInfo getDownloadTsTask() {
        synchronized (waitDlTsQueue) {
            DownloadTsInfo downLoadTaskInfo = null;
            if (waitDlTsQueue.size() > 0) {
                LogUtil.e("取出ts下载任务");
                // First in, first out: segments start in the order they were queued.
                downLoadTaskInfo = waitDlTsQueue.removeFirst();
            }
            return downLoadTaskInfo;
        }
    }


    /**
     * 下载一个Ts切片
     *
     * @param downloadTsInfo 切片信息
     */
    public void downloadTsStart(DownloadTsInfo downloadTsInfo, DownLoadTaskListener downLoadTaskListener) {
        // The task is recorded under its download path before submission, so the watcher sees a
        // non-empty table and holds back the next segment.
        DownLoadTask downLoadTask = new DownLoadTask(context, downloadTsInfo, downLoadTaskListener);
        addDownloadTask(downloadTsInfo.downloadPath, downLoadTask);
        mExecutor.execute(downLoadTask);
    }

    /**
     * 停止所有ts下载任务
     */
    public void stopAllTSdownload() {
        // Unlike stopTsDownload, this leaves the stopped tasks in sTaskDLing, so a new watcher
        // waits until they are removed.
        dlTsQueueWatcherThread.setStop(true);
        //清空待下载队列
        synchronized (waitDlTsQueue) {
            waitDlTsQueue.clear();
        }
        //停止正在下载的ts文件队列
        synchronized (sTaskDLing) {
            Iterator<String> iter = sTaskDLing.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                DownLoadTask task = sTaskDLing.get(key);
                task.setStop(true);
            }
        }
    }


    /**
     * 停止ts文件下载
     */
    public void stopTsDownload() {
        dlTsQueueWatcherThread.setStop(true);
        //清空待下载队列
        synchronized (waitDlTsQueue) {
            waitDlTsQueue.clear();
        }
        //停止正在下载的task
        synchronized (sTaskDLing) {
            Iterator<String> iter = sTaskDLing.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                DownLoadTask task = sTaskDLing.get(key);
                task.setStop(true);
            }
        }
        //下载任务队列
        sTaskDLing.clear();
    }

    /**
     * 下载线程队列添加一个下载任务
     */
    public static void addDownloadTask(String url, DownLoadTask downLoadTask) {
        synchronized (sTaskDLing) {
            // The first task stored under a url is kept; a later task with the same url is not
            // recorded.
            if (!sTaskDLing.containsKey(url)) {
                sTaskDLing.put(url, downLoadTask);
            }
        }
    }

    /**
     * 去掉一个已经下载好的任务
     */
    public static void removeDownloadTask(String url) {
        // Once the table is empty again, the watcher can start the next segment.
        sTaskDLing.remove(url);
    }


    /**
     * Ts下载任务队列的监听线程
     */
    public class DlTsQueueWatcherThread extends Thread {
        private final int SLEEP_TIME = 500;
        public volatile boolean isStop = false;

        @Override
        public void run() {
            while (true) {
                if (isStop) {
                    break;
                }
                //下载线程队列没任务，下一个ts文件下载
                if (sTaskDLing.size() == 0) {
                    LogUtil.e("ts线程观察者");
                    //从待下载Ts任务取出一个任务
                    DownloadTsInfo downloadTsInfo = getDownloadTsTask();
                    if (downloadTsInfo != null) {
                        LogUtil.i("=====", "切片地址：" + downloadTsInfo.downloadPath);
                        //下载Ts
                        downloadTsStart(downloadTsInfo, downloadTsInfo.downLoadTaskListener);
                    }
                    //休息500ms
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    //休息500ms
                    LogUtil.e("sTaskDLing.size:" + sTaskDLing.size());
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isStop) {
                LogUtil.e("ts 队列管理器暂停");
            }
        }

        /**
         * The flag is volatile, so the loop sees it at its next check; setting it true ends this
         * thread for good.
         */
        public void setStop(boolean stop) {
            isStop = stop;
        }
    }


}
