/*
 * Binds one list row per ActivityModels entry: title, deadline, day and Chinese month badge,
 * address, enrolment count, cover image, a status badge and an enrol label. activityTime is read
 * as text starting with a yyyy-MM-dd date, and the day and month are cut from it at fixed offsets.
 * Tapping the row or its enrol area opens CommunityActivityViewActivity with the entry's id. Views
 * are inflated once per recycled row and kept in a ViewHolder tag.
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
import com.renrano.communityuser.util.AbStrUtil;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

public class CommunityActivityHomeListAdapter extends BaseAdapter {

    List<ActivityModels> dList;
    /**
     * Holds the model of the row bound last; getView overwrites it on every call.
     */
    ActivityModels dBean;
    Activity activity;

    /**
     * Shared by every instance; cover images are cached in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisk(true).build();
    private int state;
    public CommunityActivityHomeListAdapter(List<ActivityModels> dList, Activity activity) {
        super();
        this.dList = dList;
        this.activity = activity;

    }
    public CommunityActivityHomeListAdapter(List<ActivityModels> dList, Activity activity,int states) {
        super();
        this.dList = dList;
        this.activity = activity;
        this.state = states ;
    }

    @Override
    public int getCount() {
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return dList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater()
                .inflate(R.layout.lv_community_activity_home_item, null);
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
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        dBean = dList.get(position);
        // The tag is set to the same position string the check below compares against, so the
        // binding block runs for every row.
        holder.tv_title.setTag("" + position);
        // Sets all four corner radii to 25 on every bind.
        holder.layout.setTopLeftRadius(25);
        holder.layout.setTopRightRadius(25);
        holder.layout.setBottomLeftRadius(25);
        holder.layout.setBottomRightRadius(25);
        if (!(holder.tv_title.getTag() == null) && ("" + position)
            .equals(holder.tv_title.getTag())) {
            holder.tv_title.setText(dBean.getTitle());
            holder.tv_time.setText("活动截止："+dBean.getEndTime());
            // For text shaped yyyy-MM-dd..., characters 8 and 9 are the dd part; a null value or
            // one shorter than 10 characters shows 01 instead.
            holder.tv_day.setText((dBean.getActivityTime()!=null && dBean.getActivityTime().length()>=10)
                ?dBean.getActivityTime().substring(8,10):"01");
            // Characters 5 and 6, the MM part, go through AbStrUtil.numberToChinese and get 月
            // appended. The same length check guards both substrings, so a short value makes day
            // and month fall back together, to 01 and 一月.
            holder.tv_month.setText((dBean.getActivityTime()!=null && dBean.getActivityTime().length()>=10)
                ?
                AbStrUtil.numberToChinese(dBean.getActivityTime().substring(5,7))+"月":"一月"
                );
            holder.tv_address.setText("地址："+dBean.getAddress());
            holder.tv_number.setText(dBean.getEnrollmentNum());
            // getImgUrl is appended to AbConstant.BASEIMG_URL to form the address that is loaded.
            ImageLoader.getInstance()
                .displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl(), holder.img, mOptions);
            // Exactly one of the three status badges ends up visible: 1 shows img_type2, 2 shows
            // img_type3, and any other value, null included, shows img_type1. All three are set
            // every time, so a recycled row keeps no badge from its previous entry.
            if ("1".equals(dBean.getActivityStatus())) {
                holder.img_type2.setVisibility(View.VISIBLE);
                holder.img_type1.setVisibility(View.GONE);
                holder.img_type3.setVisibility(View.GONE);
            } else if("2".equals(dBean.getActivityStatus())){
                holder.img_type2.setVisibility(View.GONE);
                holder.img_type1.setVisibility(View.GONE);
                holder.img_type3.setVisibility(View.VISIBLE);
            }else {
                holder.img_type2.setVisibility(View.GONE);
                holder.img_type1.setVisibility(View.VISIBLE);
                holder.img_type3.setVisibility(View.GONE);
            }
            // The enrolment status ("true" when enrolled) chooses the enroll label.
            if("true".equals(dBean.getEnrollmentStatus())){
                holder.tv_baoming.setText("已经报名");
            }else {
                holder.tv_baoming.setText("我要报名");
            }
            // The enrol area and the whole row open the same detail screen, whatever the enrol
            // label says.
            holder.ll_baoming.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,CommunityActivityViewActivity.class);
                    // position was captured at bind time and dList is read on click, so the id
                    // comes from whichever entry sits at that index when tapped.
                    intent.putExtra("id",dList.get(position).getId());
                    activity.startActivity(intent);
                }
            });
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,CommunityActivityViewActivity.class);
                    intent.putExtra("id",dList.get(position).getId());
                    activity.startActivity(intent);
                }
            });
        }

        return convertView;


    }


    public class ViewHolder {
        RCRelativeLayout layout;
        ImageView img;
        ImageView iv_baoming;
        ImageView img_type1,img_type2,img_type3;
        TextView tv_title,tv_time,tv_day,tv_month,tv_address,tv_number;
        TextView tv_baoming;
        LinearLayout ll_baoming,ll;
    }

}
