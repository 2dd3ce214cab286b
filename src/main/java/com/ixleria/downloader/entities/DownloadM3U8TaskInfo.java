/*
 * Holds the inputs for fetching an M3U8 playlist: its address, the node it belongs to, and the
 * directory and name it is saved under.
 */
package com.ixleria.downloader.entities;

/**
 * 下载M3U8所需要的参数
 */
public class DownloadM3U8TaskInfo {
    /**
     * 下载地址
     */
    public String downloadPath;

    /**
     * 节点ID
     */
    public String nodeId;

    /**
     * 文件存放路径
     */
    public String filePath;

    /**
     * 文件名称
     */
    public String fileName;


    public DownloadM3U8TaskInfo(String downloadPath, String nodeId, String filePath, String fileName) {
        this.downloadPath = downloadPath;
        this.nodeId = nodeId;
        this.filePath = filePath;
        this.fileName = fileName;
    }
}
