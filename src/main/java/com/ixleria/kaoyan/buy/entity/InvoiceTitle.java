/*
 * Invoice header choice whose id and title are fixed, while the header text typed by the user can
 * be replaced after construction through setText.
 */
package com.ixleria.kaoyan.buy.entity;

import java.io.Serializable;

/**
 * 发票抬头类型（个人/单位），text 为填写的抬头
 */
public class InvoiceTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String text;

	public InvoiceTitle(int id, String title, String text) {
		this.id = id;
		this.title = title;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
