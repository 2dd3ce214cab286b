/*
 * Lets a download thread report its progress as one int.
 */
package com.ixleria.downloader.interfaces;

/**
 * 下载线程监听器
 *
 */
public interface IDownloadThreadListener {
		public void onThreadProgress(int progress);  
}
