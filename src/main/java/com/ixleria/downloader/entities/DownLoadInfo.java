/*
 * Public-field holder pairing the local target file with both the requested and the actually
 * fetched address, kept apart since they may differ.
 */
package com.ixleria.downloader.entities;

import java.io.File;
import java.io.Serializable;

/**
 * 下载目标：本地文件与下载地址
 */
public class DownLoadInfo implements Serializable {
	public File dlLocalFile;//本地文件
	public String baseUrl;//原始地址
	public String realUrl;//实际下载地址

	public DownLoadInfo(File dlLocalFile, String baseUrl, String realUrl) {
		this.dlLocalFile = dlLocalFile;
		this.baseUrl = baseUrl;
		this.realUrl = realUrl;
	}
}
