/*
 * Shows orders in three swipeable tabs, "全部", "待付款" and "已关闭", each an OrderFragment built with a
 * status byte of 0, 1 or 16. The fragments live in a static SparseArray that each onCreate
 * replaces. The pager adapter reads pages from that array by position.
 */
package com.ixleria.kaoyan.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.more.fragment.OrderFragment;

public class MyOrderActivity extends BaseActivity {

	private ViewPager mViewPager;
	/**
	 * Static so the static adapter class can read it. Keys 0 to 2 match tab positions because
	 * valueAt walks keys in ascending order.
	 */
	private static SparseArray<OrderFragment> mFragments;
	private OrderViewPagerAdapter mOrderViewPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initView();
		ImageView back = (ImageView) findViewById(R.id.iv_close);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Filled after initView has already set the adapter; the pager asks getItem for pages only
		// later, when it lays out.
		mFragments = new SparseArray<OrderFragment>();
		mFragments.put(0, OrderFragment.newInstance((byte)0));
		mFragments.put(1, OrderFragment.newInstance((byte)1));
		mFragments.put(2, OrderFragment.newInstance((byte)16));//已关闭
	}

	private void initView() {
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.my_order));
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextColorResource(R.color.font_blue);
		tabs.setTypeface(null, 0);
		tabs.setTextSize(48);
		mOrderViewPagerAdapter = new OrderViewPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(mOrderViewPagerAdapter);
		tabs.setViewPager(mViewPager);
	}

	static class OrderViewPagerAdapter extends FragmentPagerAdapter {
		public OrderViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Its length sets the tab count, so it must stay in step with the fragments put in
		 * onCreate.
		 */
		private static final String[] mTitles = { "全部", "待付款", "已关闭"};

		@Override
		public Fragment getItem(int position) {
			return mFragments.valueAt(position);
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

	}
}
