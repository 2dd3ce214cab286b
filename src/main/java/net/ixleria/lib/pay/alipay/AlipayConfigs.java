/*
 * Holds the Alipay settings: partner and seller ids, the merchant private key as Base64 PKCS8, the
 * Alipay public key, and the notify and return addresses. AlipayUtil.getNewOrderInfo reads the ids
 * and both addresses. The constructor tags the config with the Alipay pay type through the base
 * class, and every field stays null until its setter is called.
 */
package net.ixleria.lib.pay.alipay;

import net.ixleria.lib.pay.core.AbsConfig;
import net.ixleria.lib.pay.core.PayTypeEnum;

/**
 * 支付宝支付参数：商户号、收款账号、商户私钥（PKCS8，Base64）、支付宝公钥、通知地址
 */
public class AlipayConfigs extends AbsConfig {

	private String partner;
	private String seller;
	private String privateKey;
	private String publicKey;
	private String notifyRsaUrl;
	private String returnUrl;

	public AlipayConfigs() {
		super(PayTypeEnum.ALI_PAY);
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getNotifyRsaUrl() {
		return notifyRsaUrl;
	}

	public void setNotifyRsaUrl(String notifyRsaUrl) {
		this.notifyRsaUrl = notifyRsaUrl;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
}
