/*
 * ListView adapter for the stages of one subject, reusing the subject row layout and the shared
 * count text of CacheAdapter. The subject name is fixed at construction and prefixed to every
 * stage name.
 */
package com.ixleria.kaoyan.cache.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.StageEntity;

import java.util.List;

/**
 * 科目下的阶段缓存列表
 */
public class SubjectStageCacheAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<StageEntity> list;
	private String subjectName;

	public SubjectStageCacheAdapter(Context context, List<StageEntity> list, String subjectName) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.subjectName = subjectName;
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
		// The row id is just the position, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cache_subject_item, parent, false);
		}
		// The title is subjectName, a dash, then the stage name; e.g. subject 数学 and stage 基础 give
		// 数学-基础.
		StageEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_cache_name)).setText(subjectName + "-" + entity.getName());
		((TextView) convertView.findViewById(R.id.tv_cache_count)).setText(CacheAdapter.getCountText(entity.getHadCacheCount(),
				entity.getCacheingCount(), entity.getCacheFailedCount(), entity.getFileSize()));
		return convertView;
	}
}
