/*
 * Lists exam seasons by name in select_name_item rows. The caller supplies and replaces the Season
 * list, and item ids are just positions, so they change when the list is replaced.
 */
package com.ixleria.kaoyan.buy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.entity.Season;

import java.util.List;

/**
 * 选择考季的Adapter
 */
public class SelectYearAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Season> list;

	public SelectYearAdapter(Context context, List<Season> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void updateData(List<Season> tempList) {
		// No copy is made, and notifyDataSetChanged runs immediately, so call this on the main
		// thread.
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_name_item, parent, false);
		}
		// getName is shown as it is, and recycled rows have their text replaced here.
		Season data = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(data.getName());
		return convertView;
	}
}
