/*
 * Shows the result of a finished recharge from the extras passed by RechargeChoosePaymentActivity:
 * balance, time, amount and payment-method code. The code 2000 displays WeChat, 1000 Alipay, and
 * any other value, including the default 0, leaves the label empty. Close and OK just finish,
 * while the recharge button opens the amount screen again.
 */
package com.ixleria.kaoyan.more.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.utils.TypefaceUtil;

/**
 * 充值成功界面
 *
 */
public class RechargeSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_close;
	private Button btn_recharge, btn_ok;
	private TextView tv_time, tv_amount, tv_payment, tv_balance, title_name;

	/**
	 * Intent extras; a missing string extra stays null, and TextView.setText(null) shows empty
	 * text.
	 */
	private String yu_e, time, amount;
	private int payment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_success);
		init();
		initUI();
	}

	private void init() {
		yu_e = getIntent().getStringExtra("yu_e");
		time = getIntent().getStringExtra("recharge_time");
		// Defaults to 0 when absent, which falls to the empty payment label.
		payment = getIntent().getIntExtra("payment", 0);
		amount = getIntent().getStringExtra("recharge_amount");

	}

	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("充值成功");
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);

		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_recharge.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		tv_balance.setTypeface(TypefaceUtil
				.getMediumTypeface(getApplicationContext()));
		tv_balance.setText(yu_e);
		tv_time.setText(time);
		tv_amount.setText(amount);
		if (payment == 2000) {
			tv_payment.setText("微信");
		} else if (payment == 1000) {
			tv_payment.setText("支付宝");
		} else {
			tv_payment.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			finish();
			break;
		case R.id.iv_close:
			finish();
			break;

		// Starts a fresh amount screen and finishes this one, so going back from it does not
		// return here.
		case R.id.btn_recharge:
			Intent intent = new Intent(RechargeSuccessActivity.this,
					RechargeAmountActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
