/*
 * Values go in through the setters and come out through the getters, with no parsing, range checks
 * or defaults beyond Java's own (null strings, zero numbers). The four time fields are strings, so
 * any arithmetic on them, such as playBeginTime plus playTotalTime to find where playback stops,
 * needs the caller to parse them first. A blank or malformed value is caught only at that point.
 */
package com.evvarel.playbackdata;

/**
 * Payload for DATA_TYPE_PLAY_VIDEO_STREAM, DATA_TYPE_PLAY_AUDIO_STREAM and DATA_TYPE_PLAY_DESK_SHARE:
 * the recorded stream and the part of it that is played. Times are seconds, kept as parsed text.
 */
public class PlayStreamOperationVo extends OperationVo{

	private String streamName;//  录制流名称 uid.扩展名
	private String streamStartTime;//  流在课堂时间轴上的开始时间
	/**
	 * Held as text like the other times; this class offers only a setter for it.
	 */
	private String streamTotalTime;
	private String playBeginTime;//  从流的第几秒开始播放
	private String playTotalTime;//  播放时长
	/**
	 * A plain int code with no constants defined here; it is zero until set.
	 */
	private int userType;
	private String userId;
	private String userName;
	private double width;
	private double height;

	public String getStreamName() {
		return streamName;
	}
	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}
	public String getStreamStartTime() {
		return streamStartTime;
	}
	public void setStreamStartTime(String streamStartTime) {
		this.streamStartTime = streamStartTime;
	}
	public void setStreamTotalTime(String streamTotalTime) {
		this.streamTotalTime = streamTotalTime;
	}
	public String getPlayBeginTime() {
		return playBeginTime;
	}
	public void setPlayBeginTime(String playBeginTime) {
		this.playBeginTime = playBeginTime;
	}
	public String getPlayTotalTime() {
		return playTotalTime;
	}
	public void setPlayTotalTime(String playTotalTime) {
		this.playTotalTime = playTotalTime;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setWidth(double width) {
		this.width = width;
	}
	public void setHeight(double height) {
		this.height = height;
	}

}
