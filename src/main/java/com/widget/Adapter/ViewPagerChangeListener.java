/*
 * Builds a row of page indicator dots in statuslayout and keeps the dot for the selected ViewPager
 * page highlighted.
 */
package com.widget.Adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmetec.R;

public class ViewPagerChangeListener implements ViewPager.OnPageChangeListener
{   private Context context;
	private LinearLayout statuslayout;
	public ViewPagerChangeListener(Context context,LinearLayout statuslayout,int nNum)
	{this.context = context;
	 this.statuslayout = statuslayout;
	 // Adds nNum dots and highlights only the first, so the row matches a pager starting on page
	 // 0.
	 for(int nI = 0;nI < nNum; nI++)
	 {
		 ImageView image = new ImageView(context);
		 if(nI == 0)
		 {image.setBackgroundResource(R.drawable.pagesel);}
		 else
		 {image.setBackgroundResource(R.drawable.pagenor);}	 
		 statuslayout.addView(image);
	 }
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		statuslayout.invalidate();
	}

	@Override
	public void onPageSelected(int position) 
	{
		// Every child of statuslayout gets a background: index position gets pagesel and the
		// others get pagenor, so selecting page 2 of 4 highlights the third dot.
		for(int nI=0;nI<statuslayout.getChildCount();nI++)
		{	
			if(position == nI)
			{statuslayout.getChildAt(nI).setBackgroundResource(R.drawable.pagesel);}
			else
			{statuslayout.getChildAt(nI).setBackgroundResource(R.drawable.pagenor);}
		}
	}
}
