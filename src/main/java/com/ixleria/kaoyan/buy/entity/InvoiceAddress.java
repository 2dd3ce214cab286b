/*
 * Immutable invoice mailing address: the four strings are set once by the constructor and only
 * read through getters, and being Serializable lets it travel in an Intent or Bundle.
 */
package com.ixleria.kaoyan.buy.entity;

import java.io.Serializable;

/**
 * 收发票地址（姓名、手机、详细地址、邮编）
 */
public class InvoiceAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String mobile;
	private String addressName;
	private String code;

	public InvoiceAddress(String name, String mobile, String addressName, String code) {
		this.name = name;
		this.mobile = mobile;
		this.addressName = addressName;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddressName() {
		return addressName;
	}

	public String getCode() {
		return code;
	}
}
