/*
 * Supplies the pages of a ViewPager from a list of activity records. instantiateItem builds each
 * page through getView, adds it to the container and returns the view itself as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes the view again. getView
 * fills the title, deadline, day and month, address, enrollment count, image, status badge and
 * signup label, and wires two tap areas that open the detail screen with the record's id. The list
 * is kept by reference, so changes to it show up in pages built later.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ActivityModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityActivityViewActivity;
import com.renrano.communityuser.util.AbStrUtil;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

/**
 * Viewpager主页适配器
 */
public class CommunityActivityHomeListsAdapter extends PagerAdapter {
    /**
     * Used to inflate page layouts, read resources and start the detail screen.
     */
    Activity activity;
    /**
     * Overwritten with the record being bound on every getView call. The click listeners look the
     * record up again by position instead of reading this field.
     */
    ActivityModels dBean;
    List<ActivityModels> dList;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private int state;

    public CommunityActivityHomeListsAdapter(List<ActivityModels> dList,
                                             Activity activity) {
        super();
        this.dList = dList;
        this.activity = activity;
    }

    public CommunityActivityHomeListsAdapter(List<ActivityModels> dList,
                                             Activity activity, int state) {
        super();
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem and getView are never asked for a
        // position.
        return dList != null ? dList.size() : 0;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so reference equality is enough
        // here.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Passing null as convertView makes every page inflate a fresh layout and a new
        // ViewHolder. Pages are never reused across positions.
        View view = getView(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, which makes the cast valid.
        container.removeView((View) object);
    }

    public Object getItem(int position) {

        // Unlike getCount, this has no null guard, and an out-of-range position throws from
        // List.get.
        return dList.get(position);
    }

    public long getItemId(int position) {
        // The id is only the position, so it shifts whenever records are inserted or removed
        // before it.
        return position;
    }

    /**
     * Shared by all instances: loaded images are cached both in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent; instantiateItem attaches the result to the pager
            // container afterwards.
            convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_activity_home_item, null);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.layout = (RCRelativeLayout) convertView.findViewById(R.id.rc_layout);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.img_type1 = (ImageView) convertView.findViewById(R.id.img_type1);
            holder.img_type2 = (ImageView) convertView.findViewById(R.id.img_type2);
            holder.img_type3 = (ImageView) convertView.findViewById(R.id.img_type3);
            holder.tv_baoming = (TextView) convertView.findViewById(R.id.tv_baoming);
            holder.ll_baoming = (LinearLayout) convertView.findViewById(R.id.ll_baoming);
            // Storing the holder as the tag lets the else branch reuse the looked-up views when a
            // view is passed in.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        dBean = dList.get(position);
        // The bound position is stored on the title as a string, and the binding block below runs
        // only when the tag equals that same string.
        holder.tv_title.setTag(position + "");
        // Sets each of the four corner radii of the container to 25.
        holder.layout.setTopLeftRadius(25);
        holder.layout.setTopRightRadius(25);
        holder.layout.setBottomLeftRadius(25);
        holder.layout.setBottomRightRadius(25);
        if (holder.tv_title.getTag() != null && (position + "").equals(holder.tv_title.getTag())) {
            holder.tv_title.setText(dBean.getTitle());
            holder.tv_time.setText("活动截止：" + dBean.getEndTime());
            // Expects a yyyy-MM-dd prefix: characters 8-10 give the day and 5-7 the month. A
            // missing or shorter value falls back to day "01" and month "一".
            holder.tv_day.setText(dBean.getActivityTime() != null && dBean.getActivityTime().length() >= 10 ? dBean.getActivityTime().substring(8, 10) : "01");
            // The two-digit month text goes through AbStrUtil.numberToChinese, and "月" is appended
            // to it and to the fallback alike.
            holder.tv_month.setText((dBean.getActivityTime() != null && dBean.getActivityTime().length() >= 10 ? AbStrUtil.numberToChinese(dBean.getActivityTime().substring(5, 7)) : "一") + "月");
            holder.tv_address.setText("地址：" + dBean.getAddress());
            holder.tv_number.setText(dBean.getEnrollmentNum());
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL +
                    dBean.getImgUrl(), holder.img, mOptions);
            // Exactly one badge is shown: status "1" shows img_type2, "2" shows img_type3, and any
            // other value, null included, shows img_type1.
            if ("1".equals(dBean.getActivityStatus())) {
                holder.img_type2.setVisibility(View.VISIBLE);
                holder.img_type1.setVisibility(View.GONE);
                holder.img_type3.setVisibility(View.GONE);
            } else if ("2".equals(dBean.getActivityStatus())) {
                holder.img_type2.setVisibility(View.GONE);
                holder.img_type1.setVisibility(View.GONE);
                holder.img_type3.setVisibility(View.VISIBLE);
            } else {
                holder.img_type2.setVisibility(View.GONE);
                holder.img_type1.setVisibility(View.VISIBLE);
                holder.img_type3.setVisibility(View.GONE);
            }
            // Only the exact string "true" counts as enrolled; null or any other text shows the
            // signup prompt.
            if ("true".equals(dBean.getEnrollmentStatus())) {
                holder.tv_baoming.setText("已经报名");
            } else {
                holder.tv_baoming.setText("我要报名");
            }
            // 跳转活动详情
            holder.ll_baoming.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record is fetched at tap time, so the id sent under the "id" extra is
                    // whatever record then sits at this position.
                    Intent intent1 = new Intent(activity, CommunityActivityViewActivity.class);
                    intent1.putExtra("id", dList.get(position).getId());
                    activity.startActivity(intent1);
                }
            });
            // The whole item area opens the same detail screen as the signup area, with the same
            // "id" extra.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent1 = new Intent(activity, CommunityActivityViewActivity.class);
                    intent1.putExtra("id", dList.get(position).getId());
                    activity.startActivity(intent1);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the views found once per inflated layout, so binding needs no further findViewById
     * calls.
     */
    public class ViewHolder {
        LinearLayout ll;
        RCRelativeLayout layout;
        TextView tv_title, tv_time, tv_day, tv_month, tv_address, tv_number, tv_baoming;
        ImageView img, img_type1, img_type2, img_type3, iv_baoming;
        LinearLayout ll_baoming;
    }

}
