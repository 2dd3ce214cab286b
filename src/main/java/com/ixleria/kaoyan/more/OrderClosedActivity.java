/*
 * Shows a closed order with the base order detail and no actions. It sets the closed-order layout,
 * titles the screen from the order_close string, and lets the close icon finish the screen.
 */
package com.ixleria.kaoyan.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.R;

/**
 * Closed order screen: the base detail only, with no actions.
 */
public class OrderClosedActivity extends BaseOrderDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookups below read views of this layout, so it has to be set before them.
		setContentView(R.layout.activity_order_closed);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.order_close));
		ImageView back = (ImageView) findViewById(R.id.iv_close);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
