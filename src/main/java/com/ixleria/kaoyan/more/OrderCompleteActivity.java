/*
 * Detail screen for a paid order. It sets its layout in onCreate so that the base onStart can find
 * the views and load the order. It then extends displayContent with the invoice, receiver and
 * source fields and a link to the transaction records.
 */
package com.ixleria.kaoyan.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.OrderDetail;

import java.util.ArrayList;

public class OrderCompleteActivity extends BaseOrderDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_complete);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.payed));
		ImageView back = (ImageView) findViewById(R.id.iv_close);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void displayContent(final OrderDetail detail) {
		super.displayContent(detail);
		// 显示交易记录
		TextView tvPayInfo = (TextView) findViewById(R.id.tv_pay_info);
		// Each load sets a new listener, replacing the old one. The listener opens PayInfoActivity
		// with that load's records under "order_record".
		tvPayInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderCompleteActivity.this,
						PayInfoActivity.class);
				intent.putParcelableArrayListExtra("order_record",
						(ArrayList) detail
								.getTransaction_record());
				startActivity(intent);
			}
		});
		OrderDetail.Invoice invoice = detail.getInvoice();
		// Without an invoice, the whole rl_invoice block is hidden instead of showing empty
		// fields.
		if(invoice != null){
			mVatHeadView.setText(invoice.getTitle());
			mVatContentView.setText(invoice.getContent());
			mVatStatus.setText(invoice.getStatusDesc());
			mReceiverView.setText(invoice.getRealName());
			mAddress.setText(invoice.getAll_address());
			mMobile.setText(invoice.getMobile());
		}else
			findViewById(R.id.rl_invoice).setVisibility(View.GONE);
		// The source description is filled on every load, whether or not an invoice exists.
		mTvFrom.setText(detail.getSource_desc());
	}

}
