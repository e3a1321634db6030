/*
 * Pages through a fixed list of prebuilt views in a ViewPager, pairing each page position with the
 * activity model at the same index in aList. Pages are only attached and detached, never built
 * here. Tapping the current page opens CommunityActivityViewActivity with that model's id. views
 * and aList must stay the same length and order, because getCount counts only views.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renrano.communityuser.bean.ActivityModels;
import com.renrano.communityuser.ui.CommunityActivityViewActivity;

import java.util.List;

public class ActivityViewPageAdapter extends PagerAdapter {

    private List<View> views = null;   //  这里是一个view的列表

    private Activity activity;

    private List<ActivityModels> aList;

    int  state;

    public ActivityViewPageAdapter(Activity activity, List<View> views,
        List<ActivityModels> aList,int states) {
        this.activity = activity;
        this.views = views;
        this.aList = aList;
        this.state = states ;
    }


    /**
     * Removes the page by its index in views, not through the passed object.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public void finishUpdate(View container) {}

    @Override
    public int getCount() {

        return views.size();
    }

    /**
     * Runs whenever a page becomes current, so the click listener is set again each time; position
     * indexes aList, which needs an entry for every page.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        super.setPrimaryItem(container, position, object);
        views.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommunityActivityViewActivity.class);
                intent.putExtra("id", aList.get(position).getId());
                activity.startActivity(intent);
            }
        });
    }




    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough to match a page.
        return view == object;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}


    @Override
    public Parcelable saveState() {

        return null;
    }


    @Override
    public void startUpdate(View arg0) {}
}
