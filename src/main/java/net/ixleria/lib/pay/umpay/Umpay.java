package net.ixleria.lib.pay.umpay;

import android.content.Context;

import net.ixleria.lib.pay.core.LogUtil;

/**
 * 银联支付。银联的支付控件不在本工程中，这里只记录请求，不发起支付（即未支付）。
 */
public class Umpay {

	private static final String TAG = "Umpay";

	public void pay(UmpayConfigs config, Context context, String tn) {
		LogUtil.i(TAG, "tn=" + tn + " " + config);
	}
}
