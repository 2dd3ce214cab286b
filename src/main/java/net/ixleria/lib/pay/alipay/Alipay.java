/*
 * Checks the order arguments, stores them on the instance, and runs an AsyncTask that builds the
 * order string, signs it and submits it through the Alipay SDK's PayTask off the main thread. The
 * task reads the fields that pay sets, so they are assigned before execute. The result string is
 * then checked on the main thread and reported through the callback.
 */
package net.ixleria.lib.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;

import net.ixleria.lib.pay.listener.PayCallback;

public class Alipay {
	private String productName;

	private AlipayConfigs configs;

	private String orderId;
	private PayCallback callback;
	private float price;
	private Context context;

	public void pay(AlipayConfigs config, Context context, String productName,
			String orderId, float price, PayCallback callback) {
		if (config == null) {
			throw new IllegalArgumentException(
					"the alipayConfigs must not be null ");
		}
		if (TextUtils.isEmpty(productName)) {
			throw new IllegalArgumentException(
					"the product name must not be null ");
		}
		if (context == null) {
			throw new IllegalArgumentException(
					"the context name must not be null ");
		}
		if (TextUtils.isEmpty(orderId)) {
			throw new IllegalArgumentException(
					"the orderId name must not be null ");
		}
		if (callback == null) {
			throw new IllegalArgumentException(
					"the orderId name must not be null ");
		}
		// The public key goes into a static field of AlipayUtil that every Alipay instance shares,
		// so the most recent pay call sets it.
		AlipayUtil.publicKey = config.getPublicKey();
		this.configs = config;
		this.productName = productName;
		this.orderId = orderId;
		this.price = price;
		this.callback = callback;
		this.context = context;
		AlipayTask task = new AlipayTask();
		task.execute();
	}

	private class AlipayTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {	
			Result.sResult = null;
		}

		@Override
		protected String doInBackground(Void... arg0) {

			String orderInfo = AlipayUtil.getNewOrderInfo(productName, configs,
					orderId, price);

			String sign = Rsa.sign(orderInfo, configs.getPrivateKey());

			// The signature is URL-encoded so that characters such as + and / survive inside its
			// quoted value; context must be an Activity, or the cast for PayTask below throws
			// ClassCastException.
			sign = URLEncoder.encode(sign);

			orderInfo += "&sign=" + "\"" + sign + "\"&"
					+ AlipayUtil.getSignType();
			// start the pay.
			// create alipay payTask
			PayTask alipay = new PayTask((Activity) context);
			// start pay and get callback info
			String result = alipay.pay(orderInfo);
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String s) {
			// Only a result that contains resultStatus={9000} counts as success; a null result or
			// any other status goes to onPayFailure with a fixed message.
			if (s != null && s.indexOf("resultStatus={9000}") != -1) {
				// 支付成功
				callback.onPaySuccess();
			} else {
				callback.onPayFailure("支付失败");
			}
		}

	}
}
