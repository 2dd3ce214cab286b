package com.evvarel.playbackdata;

/**
 * Payload for DATA_TYPE_SHAPES_CHANGE: the page id it applies to plus the untyped shapes object.
 */
public class ShapesChangeOperationVo extends OperationVo{

	private String pageID;
	private Object shapesObj;
	
	public Object getShapesObj() {
		return shapesObj;
	}
	public void setShapesObj(Object shapesObj) {
		this.shapesObj = shapesObj;
	}
	public String getPageID() {
		return pageID;
	}
	public void setPageID(String pageID) {
		this.pageID = pageID;
	}


	
}
