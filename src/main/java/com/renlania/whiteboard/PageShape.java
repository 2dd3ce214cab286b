/*
 * Carries one shape event for a page: the page and shape it concerns, the kind of change, and the
 * shape's geometry and properties. DocsList identifies a shape by its page ID together with
 * sharpID.
 */
package com.renlania.whiteboard;

public class PageShape {
	
	private String pageId;
	private String MeetBuddyID;
	/**
	 * "shapeAdd"
	 * "shapePositionSizeRotationChange"
	 * "shapePropertiesChange"
	 * "shapeRemove"
	 */
	private String eventType;//eventType="shapeAdd"
	private String sharpID;
	/**
	 * Starts non-null so that ConvertObjectToPageShape can write fields into it directly.
	 */
	private ShapeDescriptor sharp = new ShapeDescriptor(); 
	
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId)
	{
		this.pageId = pageId;
	}
	public String getMeetBuddyID() {
		return MeetBuddyID;
	}
	public void setMeetBuddyID(String meetBuddyID) {
		MeetBuddyID = meetBuddyID;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public String getSharpID() {
		return sharpID;
	}
	public void setSharpID(String sharpID) {
		this.sharpID = sharpID;
	}
	public ShapeDescriptor getSharp() {
		return sharp;
	}
	public void setSharp(ShapeDescriptor sharp) {
		this.sharp = sharp;
	}
	
}
