/*
 * ListView adapter that renders one row per subject from the caller's list, showing the name and a
 * summary line of cache counts and size. getCountText builds that summary line, and the stage
 * adapter in this package reuses it.
 */
package com.ixleria.kaoyan.cache.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.SubjectEntity;

import java.util.List;

/**
 * 我的缓存：科目列表（已缓存、正在缓存、失败数量和占用空间）
 */
public class CacheAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SubjectEntity> list;

	public CacheAdapter(Context context, List<SubjectEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		// The recycled row is reused when one is given; no holder is kept, so both TextViews are
		// looked up on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cache_subject_item, parent, false);
		}
		SubjectEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_cache_name)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.tv_cache_count)).setText(getCountText(entity.getHadCacheCount(),
				entity.getCacheingCount(), entity.getCacheFailedCount(), entity.getFileSize()));
		return convertView;
	}

	/**
	 * Package-visible and static so other adapters share the same text; values are inserted
	 * unchanged, e.g. ("3","1","0","120.5") gives 已缓存3  正在缓存1  失败0  120.5MB.
	 */
	static String getCountText(String hadCache, String cacheing, String failed, String size) {
		return "已缓存" + hadCache + "  正在缓存" + cacheing + "  失败" + failed + "  " + size + "MB";
	}
}
