/*
 * Carries the untyped laser pen payload of a playback operation, stored and returned as given.
 */
package com.evvarel.playbackdata;

public class LaserPenOperationVo extends OperationVo{

	
	private Object laserPenInfo;

	public Object getLaserPenInfo() {
		return laserPenInfo;
	}

	public void setLaserPenInfo(Object laserPenInfo) {
		this.laserPenInfo = laserPenInfo;
	}
	
}
