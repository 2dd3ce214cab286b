/*
 * A process-wide singleton that wraps the task and thread DAOs and serializes every call on its
 * one instance, so two download threads never use the DAOs at the same time through it. Task rows
 * are keyed by subject, stage, node and URL, and thread rows by a string id. Query results are
 * cast from the DAOs' return values to the entity types.
 */
package com.ixleria.downloader.manager;

import android.content.Context;

import com.ixleria.downloader.dao.TaskDAO;
import com.ixleria.downloader.dao.ThreadDAO;
import com.ixleria.downloader.entities.DownLoadTaskInfo;
import com.ixleria.downloader.entities.ThreadInfo;

/**
 * 下载记录数据库管理，供下载线程调用
 */
public class DBManager {
    private static DBManager sManager;
    private TaskDAO taskDAO;
    private ThreadDAO threadDAO;

    private DBManager(Context context) {
        taskDAO = new TaskDAO(context);
        threadDAO = new ThreadDAO(context);
    }

    public static synchronized DBManager getInstance(Context context) {
        if (sManager == null) {
            // Keep the application context so the singleton does not hold on to an Activity passed
            // in by the first caller.
            sManager = new DBManager(context.getApplicationContext());
        }
        return sManager;
    }

    public synchronized DownLoadTaskInfo queryTaskInfoByUrl(String subjectId, String stageId, String nodeId, String url) {
        return (DownLoadTaskInfo) taskDAO.queryInfo(subjectId, stageId, nodeId, url);
    }

    public synchronized void insertTaskInfo(DownLoadTaskInfo info) {
        taskDAO.insertInfo(info);
    }

    public synchronized void updateTaskInfo(DownLoadTaskInfo info) {
        taskDAO.updateInfo(info);
    }

    public synchronized void deleteTaskInfo(String subjectId, String stageId, String nodeId, String url) {
        taskDAO.deleteInfo(subjectId, stageId, nodeId, url);
    }

    public synchronized void insertThreadInfo(ThreadInfo info) {
        threadDAO.insertInfo(info);
    }

    public synchronized void updateThreadInfo(ThreadInfo info) {
        threadDAO.updateInfo(info);
    }

    public synchronized void deleteThreadInfoById(String id) {
        threadDAO.deleteInfo(id);
    }

    public synchronized ThreadInfo queryThreadInfoById(String id) {
        return (ThreadInfo) threadDAO.queryInfo(id);
    }
}
