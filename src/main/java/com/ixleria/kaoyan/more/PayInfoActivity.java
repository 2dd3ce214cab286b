/*
 * Shows a list of payment records passed in through the intent extra "order_record", each row
 * giving trade number, time, method and amount. A private adapter holds the record list and fills
 * one reusable row layout per position.
 */
package com.ixleria.kaoyan.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.OrderDetail;
import com.ixleria.kaoyan.utils.ViewHolder;

import java.util.ArrayList;

public class PayInfoActivity extends BaseActivity {

	private ListView mPayInfoListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_info);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.pay_info));
		ImageView back = (ImageView) findViewById(R.id.iv_close);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPayInfoListView = (ListView) findViewById(R.id.lv_pay_info);

		final Intent intent = getIntent();
		// Without an intent no adapter is set and the list stays blank.
		if (intent != null) {
			ArrayList<OrderDetail.Record> records = intent
					.getParcelableArrayListExtra("order_record");
			// A missing extra yields null records, which the adapter turns into an empty list.
			final PayInfoAdapter adapter = new PayInfoAdapter(this, records);
			mPayInfoListView.setAdapter(adapter);
		}

	}

	private static class PayInfoAdapter extends BaseAdapter {
		/**
		 * Activity used as the inflater context for new rows.
		 */
		public PayInfoActivity mAct;
		public ArrayList<OrderDetail.Record> mRecords;

		public PayInfoAdapter(PayInfoActivity act, ArrayList<OrderDetail.Record> records) {
			mAct = act;
			// Null records become an empty list, so getCount returns 0 instead of failing.
			if (records != null) {
				mRecords = records;
			} else {
				mRecords = new ArrayList<OrderDetail.Record>();
			}
		}

		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the row's position in the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; a layout is inflated only when the list has no
			// row to give.
			if (convertView == null) {
				convertView = LayoutInflater.from(mAct).inflate(
						R.layout.list_item_pay_info, parent, false);
			}
			TextView tradeNo = ViewHolder.get(convertView, R.id.tv_trade_no);
			TextView payTime = ViewHolder.get(convertView, R.id.tv_pay_time);
			TextView payWay = ViewHolder.get(convertView, R.id.tv_pay_way);
			TextView payAmount = ViewHolder
					.get(convertView, R.id.tv_pay_amount);

			OrderDetail.Record item = (OrderDetail.Record) getItem(position);

			tradeNo.setText(item.getTrade_no());
			payTime.setText(item.getTrade_time());
			payWay.setText(item.getTrade_pay_way());
			// Concatenating with an empty string turns the amount into text, so setText receives a
			// string whatever the amount's type.
			payAmount.setText("" + item.getTrade_amount());

			return convertView;
		}
	}
}
