/*
 * Pages a ViewPager through banner views built by the caller, using the View-based instantiateItem
 * and destroyItem overloads that PagerAdapter's ViewGroup versions call by default. Each page is
 * keyed by its own view. With state 1, a tap opens the detail screen for the matching item in
 * aList.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renrano.communityuser.bean.ThingArriveModels;
import com.renrano.communityuser.ui.CommunitySpeakViewActivity;

import java.util.List;

/**
 * 有声必达轮播图 ViewPager 适配器；state 为 1 时点图片打开对应的事件详情。
 */
public class SpeakBannerViewPageAdapter extends PagerAdapter {

	private Activity activity;
	private List<ThingArriveModels> aList;
	private List<View> views = null;
	int state;

	/**
	 * Page count comes from views, which the screen builds in aList order, so page i is item i.
	 */
	public SpeakBannerViewPageAdapter(Activity activity, List<View> views, List<ThingArriveModels> aList, int state) {
		this.activity = activity;
		this.views = views;
		this.aList = aList;
		this.state = state;
	}

	/**
	 * Removes the view stored at the index, which is the same object instantiateItem returned for
	 * it.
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

		return views != null ? views.size() : 0;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(View arg0, final int arg1) {

		((ViewPager) arg0).addView(views.get(arg1), 0);
		// The listener reads aList at tap time, so aList must cover every page index.
		if (state == 1) {
			views.get(arg1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommunitySpeakViewActivity.class);
					intent.putExtra("id", aList.get(arg1).getId());
					activity.startActivity(intent);
				}
			});
		}
		return views.get(arg1);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	/**
	 * Returning null means the pager keeps no adapter state across recreation, and restoreState
	 * ignores whatever it is given.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
}
