/*
 * Empty-state page for downloads in progress: it uses the same ft_nocache layout as the no-cache
 * page, casts the root to TextView, and differs only in the message string.
 */
package com.ixleria.kaoyan.cache.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixleria.kaoyan.R;

/**
 * 空页面：暂无正在缓存的视频
 */
public class NoCacheingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = (TextView) inflater.inflate(R.layout.ft_nocache, container, false);
		view.setText(R.string.cache_none_caching);
		return view;
	}
}
