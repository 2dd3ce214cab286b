/*
 * Holds the seek time, page id, display time text and page image address for one point of the seek
 * component; plain getters and setters with no checks, and seekTime is a double.
 */
package com.evvarel.playbackdata;

/**
 * @功能：用户seek模块用到的数据类
 */
public class SeekComponentVo {
	
	//当前seek时间
	private double seekTime;
	//当前PageID
	private String PageID;
	//展示的时间
	private String displayTime;
	//展示的图片地址
	private String pageImgUrl;

	
	public double getSeekTime() {
		return seekTime;
	}
	public void setSeekTime(double seekTime) {
		this.seekTime = seekTime;
	}
	public String getPageID() {
		return PageID;
	}
	public void setPageID(String pageID) {
		PageID = pageID;
	}
	public String getDisplayTime() {
		return displayTime;
	}
	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}
	public String getPageImgUrl() {
		return pageImgUrl;
	}
	public void setPageImgUrl(String pageImgUrl) {
		this.pageImgUrl = pageImgUrl;
	}
	
	
}
