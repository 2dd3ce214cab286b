/*
 * Keeps one lazily created instance holding service addresses, a proxy protocol name, an integer
 * key and a check flag, all filled with built-in defaults that the setters overwrite once a
 * configuration is read. getInstance is synchronized, so only one instance is created through it,
 * but the constructor is not private.
 */
package com.renlania.BaseClass;

/**
 * 将系统配置文件转化为对应的对象
 * 
 */
public class SystemConfig {
	private static SystemConfig sysConfig = null;
	private int nKey = 81;
	//静态资源
	private String assetsUrl = "http://10.155.20.42/lantest/student/";
	//代理类型
	private String proxyProtocolType = "rtmpe";
	//代理地址
	private String proxyUrl = "http://10.155.20.47:10002/proxy";
	//媒体地址
	private String mgUrl = "http://10.155.20.47:10002/media";
	//检测服务器状态
	private String logServer = "http://192.168.105.66:16000/update";
	//api
	private String apiUrl = "http://10.155.20.47:10001";
	//播放回放接口
	private String playBackMcuUrl = "http://10.155.20.42:8082/playback";
	
	/**
	 * Stored as the text "0" rather than as a boolean.
	 */
	private String isCheck = "0";

	public static synchronized SystemConfig getInstance() {
		if (sysConfig == null) {
			sysConfig = new SystemConfig();
		}
		return sysConfig;
	}
	
	public int getnKey() {
		return nKey;
	}
	public void setnKey(int nKey) {
		this.nKey = nKey;
	}
	public String getAssetsUrl() {
		
		return assetsUrl;
	}
	
	public void setAssetsUrl(String assetsUrl) {
		this.assetsUrl = assetsUrl;
	}
	public String getProxyProtocolType() {
		return proxyProtocolType;
	}
	public void setProxyProtocolType(String proxyProtocolType) {
		this.proxyProtocolType = proxyProtocolType;
	}
	public String getProxyUrl() {
		return proxyUrl;
	}
	public void setProxyUrl(String proxyUrl) {
		this.proxyUrl = proxyUrl;
	}
	public String getMgUrl() {
		return mgUrl;
	}
	public void setMgUrl(String mgUrl) {
		this.mgUrl = mgUrl;
	}
	
	/**
	 * String.replace removes every "student/" occurrence, so "a/student/" becomes "a/"; a null
	 * assetsUrl is returned as null, and a value without that segment comes back unchanged.
	 */
	public String getAssetsUrlNoStudent(){
		String replaceUrl = assetsUrl;
		if(assetsUrl != null){
			replaceUrl = assetsUrl.replace("student/", "");
		}
		return replaceUrl;
	}
	public String getLogServer() {
		return logServer;
	}
	public void setLogServer(String logServer) {
		this.logServer = logServer;
	}
	public String getApiUrl() {
		return apiUrl;
	}
	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}
	public String getIsCheck() {
		return isCheck;
	}
	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}
	
	public String getPlayBackMcuUrl() {
		return playBackMcuUrl;
	}

	public void setPlayBackMcuUrl(String playBackMcuUrl) {
		this.playBackMcuUrl = playBackMcuUrl;
	}

}
