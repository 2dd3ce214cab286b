/*
 * Records one course video download, with every field set once in the constructor; only path can
 * change afterwards, through setPath. It implements Serializable, so a whole instance, ints
 * included, can be handed on wherever Java serialization is used, for example as an Intent extra
 * or in a Bundle.
 */
package com.ixleria.downloader.entities;

import java.io.Serializable;

/**
 * 课程下载信息，对应download_info表（vId即nodeId）
 */
public class DownLoadCourseInfo implements Serializable {
	private String user_id;
	private String sid;
	private String subjectId;
	private String stageId;
	private String nodeId;
	private String videoId;
	private int state;
	private String path;
	private int progress;
	private int count;
	private int file_length;
	private String cache_dir;
	private String cache_filename;

	/**
	 * Arguments go in the same order as the fields. With eleven strings and ints side by side,
	 * swapping two of the same type still compiles, so check the order at every call.
	 */
	public DownLoadCourseInfo(String user_id, String sid, String subjectId, String stageId, String nodeId,
			String videoId, int state, String path, int progress, int count, int file_length,
			String cache_dir, String cache_filename) {
		this.user_id = user_id;
		this.sid = sid;
		this.subjectId = subjectId;
		this.stageId = stageId;
		this.nodeId = nodeId;
		this.videoId = videoId;
		this.state = state;
		this.path = path;
		this.progress = progress;
		this.count = count;
		this.file_length = file_length;
		this.cache_dir = cache_dir;
		this.cache_filename = cache_filename;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getSid() {
		return sid;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getStageId() {
		return stageId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getVideoId() {
		return videoId;
	}

	public int getState() {
		return state;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getProgress() {
		return progress;
	}

	public int getCount() {
		return count;
	}

	public int getFile_length() {
		return file_length;
	}

	public String getCache_dir() {
		return cache_dir;
	}

	public String getCache_filename() {
		return cache_filename;
	}
}
