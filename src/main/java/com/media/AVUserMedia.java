/*
 * Per-user media state kept in public mutable fields, with no methods. Any code holding an
 * instance reads and writes the fields directly.
 */
package com.media;

import com.renlania.BaseClass.BaseClassParams;

public class AVUserMedia {

	public String uid = null;
	public String name = null;
	public int type = 0;
	public int micStatus = 0;
	public int macStatus = 0;
	/**
	 * These Integer fields start at -1 rather than 0 until they are assigned.
	 */
	public Integer videoIdx = new Integer(-1);
	public Integer audioIdx = new Integer(-1);
	public Integer audioRate= new Integer(-1);
	public Integer audioChannel = new Integer(-1);
	
	/** isPlayVideo  标识是否播放过视频流 */
	public boolean isPlayVideo = false;
	
	/** isPlayAudio  标识是否播放过声音流 */ 
	public boolean isPlayAudio = false; 
	
	/** isDownMedia  标识是否播放过服务器 */ 
	public boolean isDownMedia = true; 
	//Video time
	public int	 liveTime;
	//mediaIndex
	public String mediaIndex = "000";
	//视频流
	public String videoUrl = "";
	//声音流
	public String audioUrl = "";
	/**
	 * Stays null until a player is assigned, so readers must check it first.
	 */
	public VideoPlayer videoPlayer = null;
	
	//dem code stream name
	public String mediaName = "liveV";
	/**
	 * Starts as BaseClassParams.DeskShareStatus_NO.
	 */
	public int deskShareStatus = BaseClassParams.DeskShareStatus_NO;
};
