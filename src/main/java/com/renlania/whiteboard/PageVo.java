/*
 * Holds one document page's id and its background image address, with plain getters and setters.
 */
package com.renlania.whiteboard;

/**
 * 文档页：页ID与背景图地址
 */
public class PageVo {
	private String pageId;
	private String bkFile;

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getBkFile() {
		return bkFile;
	}

	public void setBkFile(String bkFile) {
		this.bkFile = bkFile;
	}
}
