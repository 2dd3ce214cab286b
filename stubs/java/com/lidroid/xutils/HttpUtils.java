/*
 * Stand-in for xUtils 2's HTTP client as com.belroria.source.common.util.MyHttpUtils names it,
 * com.lidroid.xutils.HttpUtils (not served by Maven Central): only the three settings MyHttpUtils
 * calls (retry count, timeout, pool size), each kept as given. It sends no request; no caller
 * asks it to.
 */
package com.lidroid.xutils;

public class HttpUtils {
	private int requestRetryCount;
	private int timeout;
	private int requestThreadPoolSize;

	public void configRequestRetryCount(int count) {
		this.requestRetryCount = count;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configRequestThreadPoolSize(int poolSize) {
		this.requestThreadPoolSize = poolSize;
	}
}
