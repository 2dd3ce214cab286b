/*
 * Shows the video lines in a list and marks the one the user picked. updateChecked is the only
 * path that changes the selection: it clears every other host's flag, stores the choice for userId
 * through PreferenceUtils and redraws. getView only reads each host's isChecked flag, so what the
 * list shows is whatever those flags say.
 */
package com.ixleria.kaoyan.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.more.entity.Host;
import com.ixleria.kaoyan.utils.PreferenceUtils;

import java.util.List;

/**
 * 线路列表的Adapter. The checked host is the one stored for the user.
 */
public class HostListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Host> list;
	/**
	 * The key under which the chosen host is saved. It is set once in the constructor.
	 */
	private String userId;

	public HostListAdapter(Context context, List<Host> list, String userId) {
		this.context = context;
		this.list = list;
		this.userId = userId;
		inflater = LayoutInflater.from(context);
	}

	public void updateData(List<Host> tempList) {
		this.list = tempList;
		notifyDataSetChanged();
	}

	/**
	 * Checks the given host only, and stores it as the user's line.
	 */
	public void updateChecked(Host host) {
		for (Host h : list) {
			// This compares by reference, so host must be the very object held in list. An equal
			// copy would leave every row unchecked, yet it would still be saved.
			h.setIsChecked(h == host);
		}
		// Saved before the redraw, so the stored line and the one drawn as checked match once the
		// list refreshes.
		PreferenceUtils.saveHost(context, userId, host);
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
			convertView = inflater.inflate(R.layout.host_list_item, parent, false);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Host data = list.get(position);
		holder.tv_name.setText(data.getSiteName());
		// INVISIBLE rather than GONE keeps the space for the check mark, so names line up whether
		// or not a row is checked.
		holder.iv_check.setVisibility(data.getIsChecked() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class Holder {
		TextView tv_name;
		ImageView iv_check;
	}
}
