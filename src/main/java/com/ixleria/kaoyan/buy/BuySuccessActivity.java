/*
 * Shows the completed order from the order_no and pay_amount Intent extras after finishing the
 * screens registered in BuyConstants. Either button closes this screen.
 */
package com.ixleria.kaoyan.buy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.Utils.BuyConstants;

/**
 * 购买成功：显示订单号和支付金额，并关闭购买流程的其他界面
 */
public class BuySuccessActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_success);
		// Finishes and clears the earlier purchase screens. This activity is not added to that
		// list here, so it stays open.
		BuyConstants.closeActivitys();

		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("购买成功");
		ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		TextView tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		// A missing extra shows as "null" after the label.
		tv_order_no.setText("订单号：" + getIntent().getStringExtra("order_no"));
		TextView tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);
		tv_pay_amount.setText("支付金额：￥" + getIntent().getStringExtra("pay_amount"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
