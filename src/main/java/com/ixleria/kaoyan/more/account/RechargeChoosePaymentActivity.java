/*
 * Lets a logged-in user pay a recharge amount, passed in by the previous screen, by either WeChat
 * or Alipay. Pressing OK posts the amount and chosen method to the server through
 * PostPayRechargeAsyncTask, and the order fields it returns are turned into the matching pay
 * config and handed to KooPayer. When KooPayer reports success, PostRechargeSuccessPayAsyncTask
 * sends the trade number back to the server. A confirmed recharge opens RechargeSuccessActivity
 * and closes both this screen and the amount screen. The fields trade_no and payment carry state
 * from the order request to that last step, so they are set before requestSuccessPay can run.
 */
package com.ixleria.kaoyan.more.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.alipay.entity.AlipayData;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.more.account.task.PostPayRechargeAsyncTask;
import com.ixleria.kaoyan.more.account.task.PostRechargeSuccessPayAsyncTask;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.StringUtils;
import com.ixleria.kaoyan.utils.ConstantsUtils;
import com.ixleria.kaoyan.wxpay.entity.WxpayData;

import net.ixleria.lib.pay.KooPayer;
import net.ixleria.lib.pay.alipay.AlipayConfigs;
import net.ixleria.lib.pay.listener.PayCallback;
import net.ixleria.lib.pay.wxpay.WxpayConfigs;

import org.json.JSONObject;

/**
 * 充值-选择支付方式界面
 *
 */
public class RechargeChoosePaymentActivity extends BaseActivity implements
		View.OnClickListener{

	private ImageView iv_close;
	private RadioButton rb_weixin, rb_alipay;
	private Button btn_ok;
	private TextView tv_amount, title_name;

	/**
	 * Read once in init; both server calls send its sid.
	 */
	private UserEntity userEntity;
	/**
	 * Recharge amount from the intent extra "amount", 0 when the extra is absent; it is shown and
	 * sent to the server unchanged.
	 */
	private double amount;
	/**
	 * Method code chosen in ok(): 2000 for the WeChat button and 1000 for Alipay; it is forwarded
	 * to the success screen, which maps it back to a label.
	 */
	private int payment;
	/**
	 * Filled from the order response and sent back in requestSuccessPay; it stays null until an
	 * order request succeeds.
	 */
	private String trade_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_choose_payment);
		// init must run first, because initUI displays the amount it reads.
		init();
		initUI();
	}

	private void init() {
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		amount = getIntent().getDoubleExtra("amount", 0);
	}

	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("支付订单");
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);

		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_amount.setText(String.valueOf(amount));

		rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
		rb_alipay = (RadioButton) findViewById(R.id.rb_alipay);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		// Each listener unchecks the other button when its own becomes checked, so at most one
		// method is selected when ok() reads them.
		rb_weixin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							rb_alipay.setChecked(false);
						}
					}
				});
		rb_alipay
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							rb_weixin.setChecked(false);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;

		case R.id.btn_ok:
			ok();
			break;
		}
	}

	/**
	 * WeChat is tested first; with neither button checked, no request is sent and only a prompt
	 * toast appears.
	 */
	private void ok() {
		if (rb_weixin.isChecked()) {
			payment = 2000;
			requestPay(payment);

		} else if (rb_alipay.isChecked()) {
			payment = 1000;
			requestPay(payment);

		} else {
			Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * pay_way_id is final so the callback can branch on the same code that was sent, deciding
	 * which order fields to read and which SDK path to start.
	 */
	private void requestPay(final int pay_way_id) {
		new PostPayRechargeAsyncTask(this, userEntity.getSid(), amount,
				pay_way_id, new BaseAsyncTask.AsyncTaskCallBack() {

					@Override
					public void onAsyncTaskSucces(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							JSONObject obj = jsonObject.optJSONObject("obj");
							String amount = obj.optString("amount");
							String notify_url = obj.optString("notify_url");
							String pay_desc = obj.optString("pay_desc");
							String pay_subject = obj.optString("pay_subject");
							// Kept in a field rather than a local because requestSuccessPay
							// reports it later, from the SDK callback.
							trade_no = obj.optString("trade_no");
							String pay_center_trade_no = obj
									.optString("pay_center_trade_no");
							// Only 2000 reads the extra prepay and signature fields; a code other
							// than 2000 or 1000 builds nothing and no payment starts.
							if (pay_way_id == 2000) {
								String prepayId = obj
										.optString("weixinPrepayId");
								String appid = obj.optString("appid");
								String partnerId = obj.optString("partnerId");
								String packageStr = obj.optString("package");
								String noncestr = obj.optString("noncestr");
								String timestamp = obj.optString("timestamp");
								String sign = obj.optString("sign");
								WxpayData data = new WxpayData(amount,
										notify_url, pay_desc, pay_subject,
										trade_no, pay_center_trade_no,
										prepayId, appid, partnerId, packageStr,
										noncestr, timestamp, sign);
								toWeixin(data);
							} else if (pay_way_id == 1000) {
								AlipayData data = new AlipayData(amount,
										notify_url, pay_desc, pay_subject,
										trade_no, pay_center_trade_no);
								toAlipay(data);
							}
						} catch (Exception e) {
							// A missing "obj", a failed cast or a number parse error from toAlipay
							// ends here and is only printed, so the user sees no message.
							e.printStackTrace();
						}
					}

					@Override
					public void onAsyncTaskFailure(Throwable t, int errorNo,
							String strMsg) {
						// An invalid session logs the user out; other failures show a toast only
						// when the server supplied a message.
						if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
							logout(true);
						} else if (!StringUtils.isEmpty(strMsg)) {
							Toast.makeText(RechargeChoosePaymentActivity.this,
									"" + strMsg, Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Every field, including the signature, comes from the server response; nothing is computed
	 * here.
	 */
	private void toWeixin(WxpayData data) {
		WxpayConfigs configs = new WxpayConfigs();
		configs.setAppId(data.getAppId());
		configs.setNonceStr(data.getNoncestr());
		configs.setPackageValue(data.getPackageStr());
		configs.setPartnerId(data.getPartnerId());
		configs.setSign(data.getSign());
		configs.setTimeStamp(data.getTimestamp());
		configs.setPrepayId(data.getPrepayId());

		// Both SDK paths route success into requestSuccessPay, so the recharge counts only after
		// the server confirms it there.
		KooPayer kooPayer = new KooPayer(this);
		kooPayer.callback(new PayCallback() {
			@Override
			public void onPaySuccess() {
				requestSuccessPay();
			}

			@Override
			public void onPayFailure(String strMsg) {
				Toast.makeText(RechargeChoosePaymentActivity.this,
						"" + strMsg, Toast.LENGTH_SHORT).show();
			}
		});
		kooPayer.payWith(configs);
	}

	/**
	 * Unlike the WeChat path, most of this config is fixed in code; only the notify and return
	 * URLs come from the order response.
	 */
	private void toAlipay(AlipayData data) {
		AlipayConfigs configs = new AlipayConfigs();
		configs.setPartner("YOUR_ALIPAY_PARTNER_ID");
		// 卖家帐号
		configs.setSeller("YOUR_ALIPAY_PARTNER_ID");
		// 客户端密钥
		configs.setPrivateKey("YOUR_ALIPAY_PRIVATE_KEY");
		// 支付结果异步通知地址
		configs.setNotifyRsaUrl(data.getNotify_url());
		// 由支付宝颁发的公钥，给SDK用来验证支付结果的数字签名
		configs.setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB");
		// 支付完之后的返回页面
		configs.setReturnUrl(data.getNotify_url());

		// 初始化SDK
		KooPayer kooPayer = new KooPayer(this);
		kooPayer.callback(new PayCallback() {
			@Override
			public void onPaySuccess() {
				requestSuccessPay();
			}

			@Override
			public void onPayFailure(String strMsg) {
				Toast.makeText(RechargeChoosePaymentActivity.this,
						"" + strMsg, Toast.LENGTH_SHORT).show();
			}
		});
		// The SDK order id is the pay-center trade number, not trade_no; the amount string is
		// parsed to a float, so "12.50" becomes 12.5f, while a non-numeric value throws
		// NumberFormatException.
		kooPayer.orderId(data.getPay_center_trade_no())
				.price(Float.parseFloat(data.getAmount()))
				.productName(data.getPay_subject()).payWith(configs);
	}

	/**
	 * Confirms trade_no with the server after the SDK reports success; the screen only moves on
	 * when the server returns recharge_status true.
	 */
	private void requestSuccessPay() {
		new PostRechargeSuccessPayAsyncTask(this, userEntity.getSid(),
				trade_no, new BaseAsyncTask.AsyncTaskCallBack() {

					@Override
					public void onAsyncTaskSucces(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							JSONObject obj = jsonObject.optJSONObject("obj");
							String recharge_trade_no = obj
									.optString("recharge_trade_no");
							// optBoolean yields false when the key is missing, which takes the
							// failure toast branch.
							boolean recharge_status = obj
									.optBoolean("recharge_status");
							String recharge_amount = obj
									.optString("recharge_amount");
							String recharge_time = obj
									.optString("recharge_time");
							String yu_e = obj.optString("yu_e");

							if (recharge_status) {
								// These extra keys must match the names RechargeSuccessActivity
								// reads in its init.
								Intent intent = new Intent(RechargeChoosePaymentActivity.this,
										RechargeSuccessActivity.class);
								intent.putExtra("yu_e", yu_e);
								intent.putExtra("recharge_time", recharge_time);
								intent.putExtra("payment", payment);
								intent.putExtra("recharge_amount",
										recharge_amount);
								startActivity(intent);

								// The amount screen is reached through a static reference;
								// finishing it means leaving the success screen does not return to
								// it.
								if (RechargeAmountActivity.activity != null) {
									RechargeAmountActivity.activity.finish();
								}
								finish();

							} else {
								Toast.makeText(RechargeChoosePaymentActivity.this,
										"充值失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAsyncTaskFailure(Throwable t, int errorNo,
							String strMsg) {
						if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
							logout(true);
						} else if (!StringUtils.isEmpty(strMsg)) {
							Toast.makeText(RechargeChoosePaymentActivity.this,
									strMsg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
