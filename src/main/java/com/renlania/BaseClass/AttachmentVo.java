/*
 * Holds one class attachment's id, name, type and URL. Only the id has a getter, so the other
 * three can be set but not read through this class.
 */
package com.renlania.BaseClass;

/**
 * 课堂附件
 */
public class AttachmentVo {
	private String fileId;
	private String fileName;
	private String fileType;
	private String fileUrl;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
