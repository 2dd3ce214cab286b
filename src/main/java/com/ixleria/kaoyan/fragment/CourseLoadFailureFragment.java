/*
 * Failure page in which only the btn_retry button reacts; the host is cast only at click time, so
 * a host without the listener interface fails then with ClassCastException rather than when the
 * fragment is attached.
 */
package com.ixleria.kaoyan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixleria.kaoyan.R;

/**
 * 课程加载失败, 点击重试让页面重新加载课程。宿主必须实现 CourseFragment.OnCourseSelectedListener。
 */
public class CourseLoadFailureFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ft_course_load_failure, container, false);
		view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CourseFragment.OnCourseSelectedListener) getActivity()).onReTry();
			}
		});
		return view;
	}
}
