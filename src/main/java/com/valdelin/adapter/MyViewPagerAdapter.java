package com.valdelin.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
	private List<View> mPageViews;

	public MyViewPagerAdapter(List<View> pageViews) {
		this.mPageViews = pageViews;
	}
	public void update(List<View> pageViews){
		this.mPageViews = pageViews;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Three pages or more report Integer.MAX_VALUE so swiping appears endless; positions map
		// onto real pages with modulo. Fewer do not loop, as both neighbours of a page would be
		// one view.
		return mPageViews.size()>2?Integer.MAX_VALUE:mPageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mPageViews.get(position % mPageViews.size()));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// addView throws if the page view still has a parent. The container is then cleared and
		// the view added again.
		try {
			((ViewPager) container).addView(mPageViews.get(position % mPageViews.size()), 0);
		}catch (Exception e){
			((ViewPager) container).removeAllViews();
			((ViewPager) container).addView(mPageViews.get(position % mPageViews.size()), 0);
			System.out.println("addview错误============"+position);
		}

		// Returns the page view itself, which isViewFromObject matches by identity.
		return mPageViews.get(position % mPageViews.size());
	}
}
