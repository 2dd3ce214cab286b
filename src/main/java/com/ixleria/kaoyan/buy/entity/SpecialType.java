/*
 * Immutable first-level exam type: an id and a name fixed by the constructor, and being
 * Serializable lets it be passed in a Bundle.
 */
package com.ixleria.kaoyan.buy.entity;

import java.io.Serializable;

/**
 * 考研类型（专业课第一级）
 */
public class SpecialType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public SpecialType(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
