/*
 * Plain per-user record of a class member: identity strings, a role code, and device, camera and
 * microphone state codes, each exposed through a getter and setter with no checks. The codes come
 * from BaseClassParams, and CUserList stores these records and looks them up by userId and role.
 */
package com.renlania.BaseClass;

public class CUser {
	/**
	 * A new user is a student with no video or audio device and with camera and mic closed until
	 * setters say otherwise.
	 */
	private int userType = BaseClassParams.userType_Student;
	private String userId = null;
	private String userDBId = null;
	private String userName = null;
	private int videoDeviceStatus = BaseClassParams.deviceStatus_NoExit;
	private int audioDeviceStatus = BaseClassParams.deviceStatus_NoExit;
	private int camerStatus = BaseClassParams.cameraStatus_NotOpen;
	private int micStatus = BaseClassParams.micStatus_NotOpen;
	/**
	 * Defaults to "000", the same text as the starting value of BaseClassParams.mediaIndex.
	 */
	private String mediaIndex = "000";
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserDBId() {
		return userDBId;
	}
	public void setUserDBId(String userDBId) {
		this.userDBId = userDBId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getMediaIndex() {
		return mediaIndex;
	}
	public void setMediaIndex(String mediaIndex) {
		this.mediaIndex = mediaIndex;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getVideoDeviceStatus() {
		return videoDeviceStatus;
	}
	public void setVideoDeviceStatus(int videoDeviceStatus) {
		this.videoDeviceStatus = videoDeviceStatus;
	}
	public int getAudioDeviceStatus() {
		return audioDeviceStatus;
	}
	public void setAudioDeviceStatus(int audioDeviceStatus) {
		this.audioDeviceStatus = audioDeviceStatus;
	}
	public int getCamerStatus() {
		return camerStatus;
	}
	public void setCamerStatus(int camerStatus) {
		this.camerStatus = camerStatus;
	}
	public int getMicStatus() {
		return micStatus;
	}
	public void setMicStatus(int micStatus) {
		this.micStatus = micStatus;
	}

}
