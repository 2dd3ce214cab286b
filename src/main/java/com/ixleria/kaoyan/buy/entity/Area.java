/*
 * Immutable region option: both strings are fixed by the constructor and only read back, and being
 * Serializable lets it be stored in a Bundle.
 */
package com.ixleria.kaoyan.buy.entity;

import java.io.Serializable;

/**
 * 地区（省、市、区县）：value 为编号，text 为名称
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private String text;

	public Area(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
