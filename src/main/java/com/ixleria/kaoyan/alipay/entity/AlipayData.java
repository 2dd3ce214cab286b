/*
 * Immutable holder of one payment order, filled by the constructor. pay_desc and trade_no have no
 * getter, so only the amount, notify URL, subject and pay-center trade number can be read from
 * outside.
 */
package com.ixleria.kaoyan.alipay.entity;

/**
 * 服务端返回的支付宝支付数据
 */
public class AlipayData {

	private String amount;
	private String notify_url;
	private String pay_desc;
	private String pay_subject;
	private String trade_no;
	private String pay_center_trade_no;

	public AlipayData(String amount, String notify_url, String pay_desc, String pay_subject, String trade_no,
			String pay_center_trade_no) {
		this.amount = amount;
		this.notify_url = notify_url;
		this.pay_desc = pay_desc;
		this.pay_subject = pay_subject;
		this.trade_no = trade_no;
		this.pay_center_trade_no = pay_center_trade_no;
	}

	public String getAmount() {
		return amount;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getPay_subject() {
		return pay_subject;
	}

	public String getPay_center_trade_no() {
		return pay_center_trade_no;
	}
}
