/*
 * Immutable buyer contact: a real name and a mobile number, fixed by the constructor and read
 * through getters only.
 */
package com.ixleria.kaoyan.buy.entity;

/**
 * 购买人信息
 */
public class UserInfo {

	private String userRealName;
	private String mobile;

	public UserInfo(String userRealName, String mobile) {
		this.userRealName = userRealName;
		this.mobile = mobile;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public String getMobile() {
		return mobile;
	}
}
