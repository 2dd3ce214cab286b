/*
 * Holds one row of a cash record list as eight plain strings, set once by the constructor and read
 * or changed through getters and setters. GetCashListAsyncTask builds one of these for each JSON
 * object, taking each field from the JSON key of the same name. No value is parsed or checked, so
 * amount and yu_e stay text.
 */
package com.ixleria.kaoyan.more.account.entity;

import java.io.Serializable;

public class CashEntity implements Serializable {
	private String id;
	private String amount;
	private String type;
	private String type_desc;
	private String yyyyMMdd_time;
	private String yyyyMMddhhmmss_time;
	private String yu_e;
	private String remark;
	
	/**
	 * The arguments go in declaration order and all eight are Strings, so swapping two of them
	 * still compiles.
	 */
	public CashEntity(String id, String amount, String type,
			String type_desc, String yyyyMMdd_time,
			String yyyyMMddhhmmss_time, String yu_e, String remark) {
		super();
		this.id = id;
		this.amount = amount;
		this.type = type;
		this.type_desc = type_desc;
		this.yyyyMMdd_time = yyyyMMdd_time;
		this.yyyyMMddhhmmss_time = yyyyMMddhhmmss_time;
		this.yu_e = yu_e;
		this.remark = remark;
	}
	
 
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType_desc() {
		return type_desc;
	}
	public void setType_desc(String type_desc) {
		this.type_desc = type_desc;
	}
	public String getYyyyMMdd_time() {
		return yyyyMMdd_time;
	}
	public void setYyyyMMdd_time(String yyyyMMdd_time) {
		this.yyyyMMdd_time = yyyyMMdd_time;
	}
	public String getYyyyMMddhhmmss_time() {
		return yyyyMMddhhmmss_time;
	}
	public void setYyyyMMddhhmmss_time(String yyyyMMddhhmmss_time) {
		this.yyyyMMddhhmmss_time = yyyyMMddhhmmss_time;
	}
	public String getYu_e() {
		return yu_e;
	}
	public void setYu_e(String yu_e) {
		this.yu_e = yu_e;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
