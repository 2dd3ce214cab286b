/*
 * Renders CourseProduct rows for a list view, each with a name, a price, a selected background and
 * an already-bought marker. getView reuses rows through a Holder stored in the view tag. It
 * repaints every field from the item at that position. updateData swaps the backing list and asks
 * the view to redraw.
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

import java.util.List;

/**
 * 选择专业的Adapter
 */
public class SelectSpecialAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<CourseProduct> list;
	
	
	public SelectSpecialAdapter(Context context,List<CourseProduct> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * The list reference is replaced rather than copied, so the adapter shows whatever the
	 * caller's list holds at the next redraw.
	 */
	public void updateData(List<CourseProduct> tempList){
		this.list = tempList ;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when no recycled view is offered. On reuse, the Holder kept in
		// the tag saves repeating the findViewById lookups.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.select_special_item, parent, false);
			holder = new Holder();
			holder.item_bg = (RelativeLayout) convertView.findViewById(R.id.item_bg);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_price_str = (TextView) convertView.findViewById(R.id.tv_price_str);
			holder.tv_already_buy = (TextView) convertView.findViewById(R.id.tv_already_buy);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		CourseProduct data = list.get(position);
		
		// Both branches set the background, because a recycled row may still carry the previous
		// item's selected state.
		if (data.isChecked()) {
			holder.item_bg.setBackgroundResource(R.drawable.buy_public_item_selected);
		}else{
			holder.item_bg.setBackgroundResource(R.color.font_white);
		}
		
		holder.tv_name.setText(data.getName());
		holder.tv_price.setText(data.getPrice()); 
		
		// A bought item shows the marker and grays the name, the price label and the price. An
		// unbought item hides the marker and uses a black name with red price text. Every colour
		// is set in both branches, so recycled rows never keep stale colours.
		if (data.isHasBuy()) {
			holder.tv_already_buy.setVisibility(View.VISIBLE);
			
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.font_gray));
			holder.tv_price_str.setTextColor(context.getResources().getColor(R.color.font_gray));
			holder.tv_price.setTextColor(context.getResources().getColor(R.color.font_gray));
		}else {
			holder.tv_already_buy.setVisibility(View.GONE);
			
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.tv_price_str.setTextColor(context.getResources().getColor(R.color.buy_text_red));
			holder.tv_price.setTextColor(context.getResources().getColor(R.color.buy_text_red));
		}
		
		return convertView;
	}
	
	class Holder{
		RelativeLayout item_bg;
		TextView tv_name;
		TextView tv_price;
		TextView tv_price_str;
		TextView tv_already_buy;
	}
}
