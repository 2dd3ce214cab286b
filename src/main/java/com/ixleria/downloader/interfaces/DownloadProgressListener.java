/*
 * Callbacks for a download's states: waiting, started, downloading, paused, failed and finished.
 * Each one names the item by subject, stage and node ids and passes two int counts.
 */
package com.ixleria.downloader.interfaces;

/**
 * 下载进度监听接口
 *
 */
public interface DownloadProgressListener {
	void downloaded(String subjectId, String stageId, String nodeId, int progress, int fileSize);
	
	void downloading(String subjectId, String stageId, String nodeId, int duration, int totalTime);

	void downloadPause(String subjectId, String stageId, String nodeId, int duration, int totalTime);

	void downloadFailed(String subjectId, String stageId, String nodeId, int duration, int fileSize);

	void downloadStart(String subjectId, String stageId, String nodeId, int duration, int fileSize);

	void downloadWait(String subjectId, String stageId, String nodeId, int duration, int fileSize);

}
