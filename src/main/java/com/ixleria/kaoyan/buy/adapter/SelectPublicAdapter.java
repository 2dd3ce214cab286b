/*
 * Binds the public-course choices into select_public_item rows, showing whether each one is
 * checked and whether it is already bought. The adapter only reads those flags; the caller changes
 * the items and then calls updateData or notifyDataSetChanged.
 */
package com.ixleria.kaoyan.buy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.entity.CourseProduct;
import com.ixleria.kaoyan.utils.StringUtils;

import java.util.List;

/**
 * 选择公共课的Adapter
 */
public class SelectPublicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept for resolving colors in getView.
	 */
	private Context context;
	private List<CourseProduct> list;

	public SelectPublicAdapter(Context context, List<CourseProduct> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void updateData(List<CourseProduct> tempList) {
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
		// A Holder stores the six views once per inflated row in the view's tag, so recycled rows
		// skip the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_public_item, parent, false);
			holder = new Holder();
			holder.item_bg = (RelativeLayout) convertView.findViewById(R.id.item_bg);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_price_str = (TextView) convertView.findViewById(R.id.tv_price_str);
			holder.tv_already_buy = (TextView) convertView.findViewById(R.id.tv_already_buy);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CourseProduct data = list.get(position);

		// Each state sets the background, so a recycled row never keeps the previous item's
		// highlight.
		if (data.isChecked()) {
			holder.item_bg.setBackgroundResource(R.drawable.buy_public_item_selected);
		} else {
			holder.item_bg.setBackgroundResource(R.color.font_white);
		}

		holder.tv_name.setText(data.getName());
		holder.tv_desc.setText(data.getDesc());
		// The description line collapses when StringUtils.isEmpty finds it empty.
		holder.tv_desc.setVisibility(StringUtils.isEmpty(data.getDesc()) ? View.GONE : View.VISIBLE);
		holder.tv_price.setText(data.getPrice());

		// Both branches set all four views, so colour and badge never leak between recycled rows.
		// Bought items turn gray with the badge shown; the others get a black name and a red
		// price.
		if (data.isHasBuy()) {
			holder.tv_already_buy.setVisibility(View.VISIBLE);
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.font_gray));
			holder.tv_price_str.setTextColor(context.getResources().getColor(R.color.font_gray));
			holder.tv_price.setTextColor(context.getResources().getColor(R.color.font_gray));
		} else {
			holder.tv_already_buy.setVisibility(View.GONE);
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.tv_price_str.setTextColor(context.getResources().getColor(R.color.buy_text_red));
			holder.tv_price.setTextColor(context.getResources().getColor(R.color.buy_text_red));
		}

		return convertView;
	}

	/**
	 * Holds field references only; one instance lives in each row's tag.
	 */
	class Holder {
		RelativeLayout item_bg;
		TextView tv_name;
		TextView tv_desc;
		TextView tv_price;
		TextView tv_price_str;
		TextView tv_already_buy;
	}
}
