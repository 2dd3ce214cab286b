/*
 * Bundles what one TS segment download needs: the segment address, the playlist it came from,
 * target directory and file name, subject, stage and node ids, and the listener to notify. All
 * fields are public, so the downloadPath getter and setter are an alternative to direct access.
 */
package com.ixleria.downloader.entities;

import com.ixleria.downloader.interfaces.DownLoadTaskListener;

/**
 * 下载TS所需要的参数
 */
public class DownloadTsInfo {
    /**
     * 下载地址
     */
    public String downloadPath;



    /**
     * 文件所在的父目录
     */
    public String dirPath;


    /**
     * 本地文件的名称
     */
    public String fileName;




    /**
     * M3U8地址
     */
    public String m3u8Path;



    public String subjectId;

    public String stageId;
    /**
     * 节点ID
     */
    public String nodeId;




    /**
     * 下载回调接口
     */
    public DownLoadTaskListener downLoadTaskListener;





    public DownloadTsInfo(String subjectId,String stageId,String nodeId, String m3u8Path,String downloadPath,
                          String dirPath, String fileName, DownLoadTaskListener downLoadTaskListener) {
        this.subjectId = subjectId;
        this.stageId = stageId;
        this.nodeId = nodeId;
        this.m3u8Path = m3u8Path;
        this.downloadPath = downloadPath;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.downLoadTaskListener = downLoadTaskListener;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    /**
     * Replaces the address in place, so every holder of this object sees the new value.
     */
    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
