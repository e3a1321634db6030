/*
 * Pager adapter over a fixed list of ready-made page views: each page is added to the pager when
 * needed, removed when it leaves, and recognised by identity because the view itself is the page
 * key.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 团购分类 ViewPager 适配器：每页是一张四格的分类网格。
 */
public class CommunityGroupBuyTypesViewPageAdapter extends PagerAdapter {

	private Activity activity;
	private List<View> views = null;
	int state;

	/**
	 * The page count is the number of views, one per indicator bar, so the pager does not loop.
	 */
	public CommunityGroupBuyTypesViewPageAdapter(Activity activity, List<View> views, int state) {
		this.activity = activity;
		this.views = views;
		this.state = state;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {

		((ViewPager) arg0).removeView(views.get(arg1));
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {

		// A null list gives an empty pager instead of an exception.
		return views != null ? views.size() : 0;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {

		((ViewPager) arg0).addView(views.get(arg1), 0);

		// The view itself is the key that isViewFromObject compares.
		return views.get(arg1);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		// Identity comparison works because instantiateItem returns the page view itself.
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so after a restore the pager is rebuilt from the list it is given.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
}
