/*
 * Immutable exam-season option holding id, code and name strings set by the constructor; being
 * Serializable lets it be put in a Bundle.
 */
package com.ixleria.kaoyan.buy.entity;

import java.io.Serializable;

/**
 * 考季：id、代码（下拉框显示）和名称。
 */
public class Season implements Serializable {
	private String id;
	private String code;
	private String name;

	public Season(String id, String code, String name) {
		this.id = id;
		this.code = code;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
