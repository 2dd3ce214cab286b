/*
 * Carries one download task's state for TaskDAO: URLs and local file, a progress count, total
 * length, and the subject, stage and node ids keying its row.
 */
package com.ixleria.downloader.entities;

import java.io.File;
import java.io.Serializable;

/**
 * 下载信息
 *
 */
public class DownLoadTaskInfo extends DownLoadInfo implements Serializable{
	public int progress;//下载进度
	public int length;//文件总大小
	public String subjectId;
	public String stageId;
	public String nodeId;
	
	public DownLoadTaskInfo(File dlLocalFile, String baseUrl, String realUrl, int progress, 
			int length, String subjectId, String stageId, String nodeId) {
		super(dlLocalFile, baseUrl, realUrl);
		this.progress = progress;
		this.length = length;
		this.subjectId = subjectId;
		this.stageId = stageId;
		this.nodeId = nodeId;
	}
}
