/*
 * Pages a ViewPager through views built by the caller. Each page is added to the container when it
 * is created and removed when it is destroyed, and the view itself serves as the page key.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renrano.communityuser.bean.StarActivityBean;
import com.renrano.communityuser.ui.CommunityActivityViewActivity;

import java.util.List;

/**
 * Pages of ready-made views. With state 1 the pages are star-activity banners, and a tap opens
 * that activity.
 */
public class LBViewPageAdapter extends PagerAdapter {

    private Activity activity;
    private List<View> views;
    private List<StarActivityBean> aList;
    private int state;

    public LBViewPageAdapter(Activity activity, List<View> views, List<StarActivityBean> aList, int state) {
        this.activity = activity;
        this.views = views;
        this.aList = aList;
        this.state = state;
    }

    @Override
    public int getCount() {
        // The page count follows views; aList is only read when a banner is tapped.
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check, because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = views.get(position);
        container.addView(view);
        // The listener captures this position and looks up aList on tap, so with state 1 aList
        // needs an item for every page index.
        if (state == 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CommunityActivityViewActivity.class);
                    intent.putExtra("id", aList.get(position).getId());
                    activity.startActivity(intent);
                }
            });
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
