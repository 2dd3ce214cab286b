/*
 * Holds one payment order's data from the server; it is set once through the constructor and has
 * no setters. Only the prepay id, app id, partner id, package, nonce, timestamp and signature have
 * getters. Amount, notify address, description, subject and both trade numbers are kept but have
 * no getter here.
 */
package com.ixleria.kaoyan.wxpay.entity;

/**
 * 服务端返回的微信支付数据
 */
public class WxpayData {

	private String amount;
	private String notify_url;
	private String pay_desc;
	private String pay_subject;
	private String trade_no;
	private String pay_center_trade_no;
	private String prepayId;
	private String appId;
	private String partnerId;
	private String packageStr;
	private String noncestr;
	private String timestamp;
	private String sign;

	/**
	 * The thirteen strings are taken in field order and all have the same type, so two swapped
	 * arguments still compile and callers must keep this order.
	 */
	public WxpayData(String amount, String notify_url, String pay_desc, String pay_subject, String trade_no,
			String pay_center_trade_no, String prepayId, String appId, String partnerId, String packageStr,
			String noncestr, String timestamp, String sign) {
		this.amount = amount;
		this.notify_url = notify_url;
		this.pay_desc = pay_desc;
		this.pay_subject = pay_subject;
		this.trade_no = trade_no;
		this.pay_center_trade_no = pay_center_trade_no;
		this.prepayId = prepayId;
		this.appId = appId;
		this.partnerId = partnerId;
		this.packageStr = packageStr;
		this.noncestr = noncestr;
		this.timestamp = timestamp;
		this.sign = sign;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getAppId() {
		return appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPackageStr() {
		return packageStr;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
