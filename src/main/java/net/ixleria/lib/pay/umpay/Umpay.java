/*
 * Starts a UnionPay payment by handing the transaction number tn and the configured mode to the
 * UnionPay control, after logging both.
 */
package net.ixleria.lib.pay.umpay;

import android.content.Context;

import com.unionpay.UPPayAssistEx;

import net.ixleria.lib.pay.core.LogUtil;

/**
 * 银联支付：把交易流水号 tn 和配置的模式交给银联支付控件发起支付。
 */
public class Umpay {

	private static final String TAG = "Umpay";

	public void pay(UmpayConfigs config, Context context, String tn) {
		LogUtil.i(TAG, "tn=" + tn + " " + config);
		UPPayAssistEx.startPay(context, null, null, tn, config.getMode());
	}
}
