/*
 * Pages a ready-made list of views in a ViewPager, and each page's key object is the view itself.
 * instantiateItem adds the view at a position to the pager and destroyItem removes the view at
 * that same position. getCount returns the size of views, so the list must stay the same while the
 * pager uses it.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renrano.communityuser.bean.GroupBuyBannerModels;

import java.util.List;

/**
 * 团购轮播图 ViewPager 适配器
 */
public class CommunityGroupBuyBannerViewPageAdapter extends PagerAdapter {

	private Activity activity;
	private List<GroupBuyBannerModels> aList;
	private List<View> views = null;
	int state;
	
	public CommunityGroupBuyBannerViewPageAdapter(Activity activity, List<View> views, List<GroupBuyBannerModels> aList, int state) {
		this.activity = activity;
		this.views = views;
		this.aList = aList;
		this.state = state;
	}

	/**
	 * Removal looks the view up by position, so views must still hold the same view at that index
	 * as when it was added.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {

		((ViewPager) arg0).removeView(views.get(arg1));
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {

		return views.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * Adds the page view to the pager at child index 0 and returns that view, which
	 * isViewFromObject then matches by identity.
	 */
	@Override
	public Object instantiateItem(View arg0, int arg1) {

		((ViewPager) arg0).addView(views.get(arg1), 0);

		return views.get(arg1);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	/**
	 * Returning null saves no adapter state, and restoreState ignores whatever it receives.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
}
