/*
 * Describes one download thread's byte range, from start to end, with its thread id and subject,
 * stage and node ids; ThreadDAO maps it to and from thread_info rows.
 */
package com.ixleria.downloader.entities;

import java.io.File;
import java.io.Serializable;

/**
 * 下载线程实体
 *
 */
public class ThreadInfo extends DownLoadInfo implements Serializable {
	public int start;//开始位置
	public int end;//结束位置
	public String id;//线程id
	public String subjectId;
	public String stageId;
	public String nodeId;
	
	public ThreadInfo(File dlLocalFile, String baseUrl, String realUrl, int start, int end, String id, String subjectId, String stageId,
			String nodeId) {
		super(dlLocalFile, baseUrl, realUrl);
		this.start = start;
		this.end = end;
		this.id = id;
		this.subjectId = subjectId;
		this.stageId = stageId;
		this.nodeId = nodeId;
	}
	
}
