/*
 * Failure page whose whole root view is clickable; a tap casts the host activity to
 * CacheSelectFragment.OnCacheSelectedListener and calls onReTry, so any other host throws
 * ClassCastException on click.
 */
package com.ixleria.kaoyan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixleria.kaoyan.R;

/**
 * 缓存选择页加载失败，点击重试
 */
public class CacheLoadFailureFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ft_cache_load_failure, container, false);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		((CacheSelectFragment.OnCacheSelectedListener) getActivity()).onReTry();
	}
}
