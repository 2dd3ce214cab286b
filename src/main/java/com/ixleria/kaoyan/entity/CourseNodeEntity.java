/*
 * Mutable node of the course tree that carries server data (ids, type, name, teacher) together
 * with local download and playback state. Nodes link to each other through parent and children,
 * and getParentNodeId falls back to the parent link when no id was set. Because the class is
 * Serializable and those links are ordinary fields, serializing any node writes the whole
 * connected tree.
 */
package com.ixleria.kaoyan.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程树的一个节点：章（level 1）、单元（2）、课时（3，type "2" 为视频）。
 * 父子双向链接；children 在新对象上就是可添加的空表。下载状态与播放记录取自本地数据库。
 */
public class CourseNodeEntity implements Serializable {
	/** 播放状态：未播放、播放过、看完。 */
	public static enum PlayState {
		/**
		 * Each constant is stored as its int value in playState; getValue gives the number to
		 * compare with getPlayState.
		 */
		NOTPLAY(0),
		PLAYING(1),
		DONE(2);

		private final int value;

		private PlayState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private String nodeId;
	private String videoId;
	private String parentNodeId;
	private String type;
	private String isNew;
	private String isFree;
	private String cwCode;
	private String name;
	private String teacher;
	private String subjectId;
	private String stageId;
	private String videoUrl;
	private int level;
	/**
	 * downloadState, downloadProgress and downloadCount are independent ints with no range checks
	 * in this class.
	 */
	private int downloadState;
	private int downloadProgress;
	private int downloadCount;
	private int recordTime;
	private int playState;
	private long recordUpdateTime;
	/**
	 * This field is public and is also exposed through isExpand and setExpand; both paths read and
	 * write the same flag.
	 */
	public boolean isExpand;
	private boolean isChecked;
	/** 展开箭头图标；-1 为没有箭头（叶子）。 */
	private int icon = -1;
	private CourseNodeEntity parent;
	/**
	 * Starts as an empty list, not null, so children can be added directly; setChildren may still
	 * replace it with null.
	 */
	private List<CourseNodeEntity> children = new ArrayList<CourseNodeEntity>();

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	/**
	 * Returns the explicit id when one is set; otherwise the parent's nodeId, or null when neither
	 * exists. E.g. with parentNodeId null and a parent whose nodeId is "12", the result is "12".
	 */
	public String getParentNodeId() {
		// nodes from the server are linked by setParent only
		return parentNodeId == null && parent != null ? parent.getNodeId() : parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getCwCode() {
		return cwCode;
	}

	public void setCwCode(String cwCode) {
		this.cwCode = cwCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getStageId() {
		return stageId;
	}

	public void setStageId(String stageId) {
		this.stageId = stageId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public int getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(int recordTime) {
		this.recordTime = recordTime;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public long getRecordUpdateTime() {
		return recordUpdateTime;
	}

	public void setRecordUpdateTime(long recordUpdateTime) {
		this.recordUpdateTime = recordUpdateTime;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public CourseNodeEntity getParent() {
		return parent;
	}

	public void setParent(CourseNodeEntity parent) {
		// Sets only this side of the link: the parent's children list is not updated, so callers
		// must add the node there too.
		this.parent = parent;
	}

	public List<CourseNodeEntity> getChildren() {
		return children;
	}

	public void setChildren(List<CourseNodeEntity> children) {
		this.children = children;
	}

	/** 没有子节点即为叶子。 */
	public boolean isLeaf() {
		// A null children list also counts as a leaf, so this still holds after setChildren(null).
		return children == null || children.isEmpty();
	}
}
