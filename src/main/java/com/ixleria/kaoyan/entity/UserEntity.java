/*
 * Immutable snapshot of the signed-in user: all seventeen values are set once by the constructor
 * and read back through getters, with no setters. Being Serializable lets it be passed in an
 * Intent or Bundle.
 */
package com.ixleria.kaoyan.entity;

import java.io.Serializable;

/**
 * 登录用户（表 user 的一行）：会话 sid 与用户资料。
 */
public class UserEntity implements Serializable {
	private String sid;
	private String email;
	/**
	 * Field and getter names keep the underscore spelling, e.g. user_id and getUser_id.
	 */
	private String user_id;
	private String user_name;
	/**
	 * The only non-String field; its int codes are not interpreted in this class.
	 */
	private int sex;
	private String school;
	private String role;
	private String region1;
	private String region2;
	private String real_name;
	private String mobile_number;
	private String nick_name;
	private String binding_email;
	private String binding_mobile;
	private String qq_number;
	private String address;
	private String company;

	/**
	 * The sixteen String parameters are positional, so swapping two of them, for example email and
	 * binding_email, still compiles; sex is fifth and is the only int.
	 */
	public UserEntity(String sid, String email, String user_id, String user_name, int sex, String school, String role, String region1, String region2, String real_name, String mobile_number, String nick_name, String binding_email, String binding_mobile, String qq_number, String address, String company) {
		this.sid = sid;
		this.email = email;
		this.user_id = user_id;
		this.user_name = user_name;
		this.sex = sex;
		this.school = school;
		this.role = role;
		this.region1 = region1;
		this.region2 = region2;
		this.real_name = real_name;
		this.mobile_number = mobile_number;
		this.nick_name = nick_name;
		this.binding_email = binding_email;
		this.binding_mobile = binding_mobile;
		this.qq_number = qq_number;
		this.address = address;
		this.company = company;
	}

	public String getSid() {
		return sid;
	}

	public String getEmail() {
		return email;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public int getSex() {
		return sex;
	}

	public String getSchool() {
		return school;
	}

	public String getRole() {
		return role;
	}

	public String getRegion1() {
		return region1;
	}

	public String getRegion2() {
		return region2;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getBinding_email() {
		return binding_email;
	}

	public String getBinding_mobile() {
		return binding_mobile;
	}

	public String getQq_number() {
		return qq_number;
	}

	public String getAddress() {
		return address;
	}

	public String getCompany() {
		return company;
	}
}
