/*
 * Holds a payment result string in one static field shared across the process.
 */
package net.ixleria.lib.pay.alipay;

/**
 * 最近一次支付宝支付的结果
 */
public class Result {

	public static String sResult;
}
