/*
 * Holds one whiteboard document: its ID, name, type and page count, the background path template,
 * the page list built from these, and the shapes drawn on any of its pages.
 */
package com.renlania.whiteboard;

public class DocVo {
	private int pageCount = 0;        //页码
	private String docName = "";      //名称
	private String bkFile = "";       //页面背景图路径, 页码位置为"xxxx"
	private int docType = 1;
	
	/**
	 * DocsList compares this against the first four characters of a page ID.
	 */
	private String docId="0000";

	/**
	 * Stays null until DocsList builds the pages from pageCount.
	 */
	private PagesList pageList=null;
	/**
	 * Starts empty; DocsList adds and removes shapes here while holding its shape lock.
	 */
	private PageShapeList shapeList=new PageShapeList();
	
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public String getBkFile() {
		return bkFile;
	}
	public void setBkFile(String bkFile) {
		this.bkFile = bkFile;
	}
	public int getDocType() {
		return docType;
	}
	public void setDocType(int docType) {
		this.docType = docType;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public PagesList getPageList() {
		return pageList;
	}
	public void setPageList(PagesList pageList) {
		this.pageList = pageList;
	}
	public PageShapeList getShapeList() {
		return shapeList;
	}
	public void setShapeList(PageShapeList shapeList) {
		this.shapeList = shapeList;
	}
	
}
