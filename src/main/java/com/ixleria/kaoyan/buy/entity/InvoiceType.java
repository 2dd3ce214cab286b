/*
 * Immutable invoice content option with an int id; getType returns the title string given to the
 * constructor.
 */
package com.ixleria.kaoyan.buy.entity;

import java.io.Serializable;

/**
 * 发票内容类型
 */
public class InvoiceType implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;

	public InvoiceType(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return title;
	}
}
