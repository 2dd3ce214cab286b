/*
 * Mutable invoice address record whose province, city and district are each kept twice, once as a
 * code and once as a display name. The constructor takes all twelve values by position, and every
 * field except id and tel has a setter.
 */
package com.ixleria.kaoyan.buy.entity;

/**
 * 用户的收发票地址，省市区为编号加名称
 */
public class UserAddress {

	private String id;
	private String address;
	private String area;
	private String areaName;
	private String city;
	private String cityName;
	private String userName;
	private String phone;
	private String postCode;
	private String province;
	private String provinceName;
	private String tel;

	/**
	 * All parameters are Strings taken by position, so swapping two of them, for example city and
	 * cityName, still compiles; callers must follow this exact order.
	 */
	public UserAddress(String id, String address, String area, String areaName, String city, String cityName,
			String userName, String phone, String postCode, String province, String provinceName, String tel) {
		this.id = id;
		this.address = address;
		this.area = area;
		this.areaName = areaName;
		this.city = city;
		this.cityName = cityName;
		this.userName = userName;
		this.phone = phone;
		this.postCode = postCode;
		this.province = province;
		this.provinceName = provinceName;
		this.tel = tel;
	}

	public String getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea() {
		return area;
	}

	/**
	 * Each code setter is independent of its name setter: setArea, setCity and setProvince leave
	 * the matching name field unchanged, so set both together to keep them consistent.
	 */
	public void setArea(String area) {
		this.area = area;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
