/*
 * Builds the Alipay order string, in which each field is written as key="value" and joined with &,
 * and the sign-type parameter that goes with it.
 */
package net.ixleria.lib.pay.alipay;

/**
 * 拼装支付宝订单信息（key="value"，以 & 连接）
 */
public class AlipayUtil {

	public static String publicKey;

	/**
	 * The product name fills both subject and body. The float price is appended in Java's float
	 * format, so 9.9f gives 9.9 and 10f gives 10.0.
	 */
	public static String getNewOrderInfo(String productName, AlipayConfigs configs, String orderId, float price) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(configs.getPartner());
		sb.append("\"&seller_id=\"").append(configs.getSeller());
		sb.append("\"&out_trade_no=\"").append(orderId);
		sb.append("\"&subject=\"").append(productName);
		sb.append("\"&body=\"").append(productName);
		sb.append("\"&total_fee=\"").append(price);
		sb.append("\"&notify_url=\"").append(configs.getNotifyRsaUrl());
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&_input_charset=\"utf-8");
		sb.append("\"&it_b_pay=\"30m");
		sb.append("\"&return_url=\"").append(configs.getReturnUrl());
		sb.append("\"");
		return sb.toString();
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
