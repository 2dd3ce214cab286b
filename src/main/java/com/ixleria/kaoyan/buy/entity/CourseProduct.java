/*
 * Describes one purchasable course with its group and selection mode; every field except the
 * checked flag is fixed at construction.
 */
package com.ixleria.kaoyan.buy.entity;

import java.io.Serializable;

/**
 * 可购买的课程产品
 */
public class CourseProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String shortName;
	private boolean hasBuy;
	/**
	 * Price is kept as the text received, not as a number, so it is shown as given and must be
	 * parsed before any arithmetic.
	 */
	private String price;
	private String desc;
	// 所在分组（服务端 product 数组下标）
	private int groupId;
	// "true" 为多选
	private String isCheck;
	/**
	 * The only mutable field is this selection state, kept by the UI; it is false for every new
	 * product until setChecked is called.
	 */
	private boolean checked;

	public CourseProduct(String id, String name, String shortName, boolean hasBuy, String price, String desc,
			int groupId, String isCheck) {
		this.id = id;
		this.name = name;
		this.shortName = shortName;
		this.hasBuy = hasBuy;
		this.price = price;
		this.desc = desc;
		this.groupId = groupId;
		this.isCheck = isCheck;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isHasBuy() {
		return hasBuy;
	}

	public String getPrice() {
		return price;
	}

	public String getDesc() {
		return desc;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
