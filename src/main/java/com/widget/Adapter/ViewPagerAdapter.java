/*
 * Supplies a ViewPager with pages that are ready-made views. addView inserts a view and refreshes
 * the pager, instantiateItem adds the stored view to the container and returns the view itself as
 * the page key, and destroyItem takes it out again.
 */
package com.widget.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天区的分页（聊天页、举手页）。
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final List<View> views = new ArrayList<View>();

	public ViewPagerAdapter(Context context) {
	}

	public void addView(View view, int position) {
		// Later pages shift up by one; the position must lie between 0 and the current count.
		views.add(position, view);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
