/*
 * Abstract so that it must be subclassed; every callback is a no-op and onConnect returns true, so
 * by default the download goes on.
 */
package com.ixleria.downloader.interfaces;

import java.io.File;

/**
 * 单个文件下载回调，子类按需覆盖
 */
public abstract class DownLoadTaskListener {

	public void onStart(String fileName, String downloadUrl) {
	}

	public void onProgress(int percent) {
	}

	/**
	 * @return 是否继续下载
	 */
	public boolean onConnect(int netType, String msg) {
		return true;
	}

	public void onFinish(File file, boolean isStop) {
	}

	public void onError(String error) {
	}
}
