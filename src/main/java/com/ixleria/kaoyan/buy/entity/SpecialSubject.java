/*
 * Immutable second-level major option: the id, the name and the multi-select marker are fixed by
 * the constructor, and the marker is kept as a string, not a boolean.
 */
package com.ixleria.kaoyan.buy.entity;

import java.io.Serializable;

/**
 * 专业（专业课第二级），isCheck 为 "true" 时其课程可多选
 */
public class SpecialSubject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String isCheck;

	public SpecialSubject(String id, String name, String isCheck) {
		this.id = id;
		this.name = name;
		this.isCheck = isCheck;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIsCheck() {
		return isCheck;
	}
}
