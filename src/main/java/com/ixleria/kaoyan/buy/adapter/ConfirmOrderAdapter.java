/*
 * Turns a list of CourseProduct items into select_course_item rows showing name and price. The
 * list reference is kept, not copied, so callers that change it must notify the adapter
 * themselves.
 */
package com.ixleria.kaoyan.buy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.entity.CourseProduct;

import java.util.List;

/**
 * 确认订单中课程的Adapter（名称、价格）
 */
public class ConfirmOrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CourseProduct> list;

	public ConfirmOrderAdapter(Context context, List<CourseProduct> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getView expect a non-null list once there are
		// rows.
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
		// Recycled rows are reused as they are; both texts are set on every call, so no stale
		// value carries over.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_course_item, parent, false);
		}
		CourseProduct data = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_course_name)).setText(data.getName());
		((TextView) convertView.findViewById(R.id.tv_course_price)).setText(data.getPrice());
		return convertView;
	}
}
