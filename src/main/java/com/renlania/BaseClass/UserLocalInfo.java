/*
 * Holds strings that describe the local client in one shared instance: its IP, the proxy and media
 * test results, the system name, and the proxy and media servers it is connected to.
 */
package com.renlania.BaseClass;

public class UserLocalInfo {
	private static UserLocalInfo userLocalInfo = null;
	private String localIp ;
	private String proxyTestInfo;
	private String mediaTestInfo;
	
	private String IOSystem;
	private String curConnectProxy;
	
	private String curConnectMedia;
	
	public static synchronized UserLocalInfo getInstance() {
		if (userLocalInfo == null) {
			userLocalInfo = new UserLocalInfo();
		}
		return userLocalInfo;
	}
	
	
	/**
	 * Returns the stored instance without creating one, so it gives null before the first
	 * getInstance call.
	 */
	public static UserLocalInfo getUserLocalInfo() {
		return userLocalInfo;
	}


	/**
	 * Replaces the shared instance; passing null makes the next getInstance call build a fresh,
	 * empty one.
	 */
	public static void setUserLocalInfo(UserLocalInfo userLocalInfo) {
		UserLocalInfo.userLocalInfo = userLocalInfo;
	}


	public String getMediaTestInfo() {
		return mediaTestInfo;
	}


	public void setMediaTestInfo(String mediaTestInfo) {
		this.mediaTestInfo = mediaTestInfo;
	}


	public String getProxyTestInfo() {
		return proxyTestInfo;
	}


	public void setProxyTestInfo(String proxyTestInfo) {
		this.proxyTestInfo = proxyTestInfo;
	}


	public String getIOSystem() {
		return IOSystem;
	}


	public void setIOSystem(String iOSystem) {
		IOSystem = iOSystem;
	}


	public String getCurConnectProxy() {
		return curConnectProxy;
	}


	public void setCurConnectProxy(String curConnectProxy) {
		this.curConnectProxy = curConnectProxy;
	}


	public String getCurConnectMedia() {
		return curConnectMedia;
	}


	public void setCurConnectMedia(String curConnectMedia) {
		this.curConnectMedia = curConnectMedia;
	}


	public String getLocalIp() {
		return localIp;
	}


	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}
	
}
