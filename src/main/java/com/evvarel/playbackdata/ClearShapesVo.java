/*
 * Carries the untyped payload of a board-clear playback operation, stored and returned as given.
 */
package com.evvarel.playbackdata;

public class ClearShapesVo extends OperationVo{

	private Object clearShpaesObj;

	public Object getClearShpaesObj() {
		return clearShpaesObj;
	}

	public void setClearShpaesObj(Object clearShpaesObj) {
		this.clearShpaesObj = clearShpaesObj;
	} 
	
}
