/*
 * Simple home panel that shows only the size and finalDays strings from its arguments, both in the
 * medium typeface, with no list or spinner.
 */
package com.ixleria.kaoyan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.home.HomeActivity;
import com.ixleria.kaoyan.utils.TypefaceUtil;

public class HomeNoCourseFragment extends Fragment {

	private String finalDays;
	private String size;
	private TextView tv_subnum;
	private TextView tv_day;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException unless the host is a HomeActivity; the reference is not kept.
		HomeActivity homeActivity = (HomeActivity) activity;
		
		// Arguments must be set before attach; they are read once and shown by init.
		Bundle bundle = getArguments();
		finalDays = bundle.getString("finalDays");
		size = bundle.getString("size");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ft_nocourse, null);
		this.init(view);
		return view;
	}

	private void init(View view) {
		tv_subnum = (TextView) view.findViewById(R.id.tv_subnum);
		tv_day = (TextView) view.findViewById(R.id.tv_day);

		tv_subnum.setTypeface(TypefaceUtil.getMediumTypeface(getActivity()));
		tv_day.setTypeface(TypefaceUtil.getMediumTypeface(getActivity()));

		tv_subnum.setText(size);
		tv_day.setText(finalDays);
	}
}
