/*
 * Shows one row per transaction entry with its type, its date and its amount. getView reuses
 * recycled rows through a Holder kept in the row's tag, so findViewById runs only when a row is
 * first inflated. updateData replaces the whole list and redraws; the adapter does not copy the
 * list.
 */
package com.ixleria.kaoyan.more.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.more.account.entity.CashEntity;

import java.util.List;

/**
 * 交易明细的Adapter
 */
public class CashListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * May be null, in which case getCount reports 0 and the list shows no rows.
	 */
	private List<CashEntity> list;

	public CashListAdapter(Context context, List<CashEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void updateData(List<CashEntity> tempList) {
		this.list = tempList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// The parent is passed with attachToRoot false, so the layout params come from the
			// ListView but the adapter does not add the row itself.
			convertView = inflater.inflate(R.layout.cash_list_item, parent, false);
			holder = new Holder();
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CashEntity data = list.get(position);
		holder.tv_type.setText(data.getType_desc());
		holder.tv_time.setText(data.getYyyyMMdd_time());
		// The amount is shown as the server's text, unformatted, and its sign is kept.
		holder.tv_amount.setText(data.getAmount());
		// Same colours as the detail screen: "+" amounts blue, the others red.
		if (data.getAmount().contains("+")) {
			holder.tv_amount.setTextColor(context.getResources().getColor(R.color.font_blue));
		} else {
			holder.tv_amount.setTextColor(context.getResources().getColor(R.color.buy_text_red));
		}
		return convertView;
	}

	/**
	 * Created once per inflated row and stored in its tag, so recycled rows skip the lookups.
	 */
	class Holder {
		TextView tv_type;
		TextView tv_time;
		TextView tv_amount;
	}
}
