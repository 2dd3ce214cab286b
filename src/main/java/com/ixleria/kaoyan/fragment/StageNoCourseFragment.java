/*
 * Static empty-state page that only inflates ft_stage_nocourse, with no listener, arguments or
 * state.
 */
package com.ixleria.kaoyan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixleria.kaoyan.R;

/**
 * 该阶段没有课程。
 */
public class StageNoCourseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_stage_nocourse, container, false);
	}
}
