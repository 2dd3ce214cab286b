/*
 * Holds the fields of a WeChat payment request. Partner id, prepay id, nonce, timestamp, package
 * value and signature are kept per instance, while the app id sits in a static field. setAppId is
 * an instance method but writes that static, so the last config set decides what getAppId returns
 * everywhere, even where no config instance is at hand.
 */
package net.ixleria.lib.pay.wxpay;

import net.ixleria.lib.pay.core.AbsConfig;
import net.ixleria.lib.pay.core.PayTypeEnum;

/**
 * 微信支付参数；appId 为全局，回调界面 WXPayEntryActivity 也要读取
 */
public class WxpayConfigs extends AbsConfig {

	/**
	 * Stays null until some config's setAppId has run.
	 */
	private static String appId;

	private String partnerId;
	private String prepayId;
	private String nonceStr;
	private String timeStamp;
	private String packageValue;
	private String sign;

	public WxpayConfigs() {
		super(PayTypeEnum.WX_PAY);
	}

	public static String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		WxpayConfigs.appId = appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
