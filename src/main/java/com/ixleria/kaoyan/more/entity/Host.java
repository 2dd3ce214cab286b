/*
 * Data holder for one video line: the id, the order, the domain, the host, the display name and
 * the status, plus the isChecked flag that HostListAdapter sets to mark the user's pick. Every
 * field is set in the constructor, and only isChecked can be changed afterwards.
 */
package com.ixleria.kaoyan.more.entity;

/**
 * 视频线路（域名）。字段名即接口 JSON 的键（Gson 解析）。
 */
public class Host {
	private String id;
	private String orderNo;
	private String siteDomain;
	private String siteHost;
	private String siteName;
	private String siteStatus;
	/**
	 * Display state for the list. The adapter sets it to true on exactly one host at a time.
	 */
	private boolean isChecked;

	public Host(String id, String orderNo, String siteDomain, String siteHost, String siteName, String siteStatus, boolean isChecked) {
		this.id = id;
		this.orderNo = orderNo;
		this.siteDomain = siteDomain;
		this.siteHost = siteHost;
		this.siteName = siteName;
		this.siteStatus = siteStatus;
		this.isChecked = isChecked;
	}

	public String getId() {
		return id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getSiteDomain() {
		return siteDomain;
	}

	public String getSiteHost() {
		return siteHost;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getSiteStatus() {
		return siteStatus;
	}

	/**
	 * Named getIsChecked rather than isChecked; code calling it must use this name.
	 */
	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
