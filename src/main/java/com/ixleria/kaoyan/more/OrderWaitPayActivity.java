/*
 * Detail screen for an order still awaiting payment: it sets its title and close button and
 * creates a DetailController with itself. Once the base class hands it an order detail, it wires
 * the cancel and pay buttons to that order.
 */
package com.ixleria.kaoyan.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.ChoosePaymentActivity;
import com.ixleria.kaoyan.entity.OrderDetail;

public class OrderWaitPayActivity extends BaseOrderDetailActivity {

	private DetailController mController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_wait_pay);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.wait_pay));
		ImageView back = (ImageView) findViewById(R.id.iv_close);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		mController = new DetailController(this);

	}

	@Override
	protected void onCancelOrder(boolean result) {
		// Only a successful cancellation closes the screen; a false result leaves it open.
		if (result) {
			finish();
		}
	}

	@Override
	protected void displayContent(final OrderDetail detail) {
		super.displayContent(detail);
		// Listeners are set here rather than in onCreate because they need the loaded detail; each
		// call replaces them with ones bound to the latest detail.
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.cancelOrder(detail.getOrderNo());
			}
		});
		mBtnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(OrderWaitPayActivity.this,
						ChoosePaymentActivity.class);
				// The payment screen receives the encrypted order number under this key.
				intent.putExtra("encrype_order_no",detail.getEncrypt_orderNo());
				startActivity(intent);
			}
		});
	}
}
