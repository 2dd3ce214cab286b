package com.evvarel.playbackdata;

/**
 * Payload for DATA_TYPE_SHOW_PAGE; it carries only the page id to show.
 */
public class ShowPageOperationVo extends OperationVo{


	private String pageID;//  操作目标: 显示的页面ID

	public String getPageID() {
		return pageID;
	}

	public void setPageID(String pageID) {
		this.pageID = pageID;
	}
	
}
