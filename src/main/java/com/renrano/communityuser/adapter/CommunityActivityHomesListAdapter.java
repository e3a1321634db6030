/*
 * Binds activity records to the rows of a list. getView inflates a row layout only when no view is
 * offered for reuse, and caches its child views in a ViewHolder stored as the row's tag. On every
 * call, for new and recycled rows alike, it sets visibility, title, image, deadline text, status
 * badge and tap handler, so a recycled row takes on the new record's values. The state field picks
 * between the signup-deadline and vote-deadline wording. Tapping a row sets MainActivity.item to
 * 1, then opens the detail screen with the record's id.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ActivityModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityActivityViewActivity;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

/**
 * 列表首页
 */
public class CommunityActivityHomesListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read drawables and start the detail screen.
     */
    Activity activity;
    /**
     * Holds the record of the most recent getView call only; the tap handler reads the list by
     * position instead.
     */
    ActivityModels dBean;
    List<ActivityModels> dList;
    /**
     * 0 shows the signup deadline and any other value the vote deadline. It stays 0 when the
     * two-argument constructor is used.
     */
    private int state;

    public CommunityActivityHomesListAdapter(List<ActivityModels> dList,
                                             Activity activity) {
        super();
        this.dList = dList;
        this.activity = activity;
    }

    public CommunityActivityHomesListAdapter(List<ActivityModels> dList,
                                             Activity activity, int state) {
        super();
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list reports no rows, so getView is not asked for any.
        return dList != null ? dList.size() : 0;
    }


    public Object getItem(int position) {

        return dList.get(position);
    }

    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Static, so one set of caching options (memory and disk) serves every instance.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Row views come back through convertView. That is why each visibility below is set in both
     * branches, not only when it changes.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_activity_home_items, null);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.layout = (RCRelativeLayout) convertView.findViewById(R.id.rc_layout);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.v = convertView.findViewById(R.id.v);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        dBean = dList.get(position);
        // A record with id "-1" keeps its row but hides the ll container. A null id would throw
        // here.
        if (dBean.getId().equals("-1")) {
            holder.ll.setVisibility(View.GONE);
        } else {
            holder.ll.setVisibility(View.VISIBLE);
        }
        // All four corner radii are set to 25 on each bind.
        holder.layout.setTopLeftRadius(25);
        holder.layout.setTopRightRadius(25);
        holder.layout.setBottomLeftRadius(25);
        holder.layout.setBottomRightRadius(25);
        holder.tv_title.setText(dBean.getTitle());
        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL +
                dBean.getImgUrl(), holder.img, mOptions);
        // With state 0 the row reads "报名截止：" plus endTime; any other state reads "投票截止：" plus
        // stopTime.
        holder.tv_time.setText(state == 0 ? "报名截止：" + dBean.getEndTime() : "投票截止：" + dBean.getStopTime());
        // The visibility chosen here from state is replaced by the status check below, so the
        // badge's final visibility follows the status alone.
        holder.img_type.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        // Status "0" picks icon_vote_1, "1" picks icon_vote_2, and anything else, null included,
        // picks icon_vote_3.
        holder.img_type.setImageDrawable(activity.getResources().getDrawable(
                "0".equals(dBean.getActivityStatus()) ? R.mipmap.icon_vote_1 :
                        "1".equals(dBean.getActivityStatus()) ? R.mipmap.icon_vote_2 : R.mipmap.icon_vote_3));
        // Status "1" hides both the badge and the view v; every other status shows both.
        if ("1".equals(dBean.getActivityStatus())) {
            holder.img_type.setVisibility(View.GONE);
            holder.v.setVisibility(View.GONE);
        } else {
            holder.img_type.setVisibility(View.VISIBLE);
            holder.v.setVisibility(View.VISIBLE);
        }
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Static field written before the detail screen starts.
                MainActivity.item = 1;
                Intent intent1 = new Intent(activity, CommunityActivityViewActivity.class);
                // The record is read at tap time by position, and its id is sent under the "id"
                // extra.
                intent1.putExtra("id", dList.get(position).getId());
                activity.startActivity(intent1);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views, found once per inflated layout.
     */
    public class ViewHolder {
        LinearLayout ll;
        RCRelativeLayout layout;
        TextView tv_title, tv_time;
        View v;
        ImageView img, img_type;
    }

}
