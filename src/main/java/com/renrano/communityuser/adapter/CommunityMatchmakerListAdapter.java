/*
 * Fills a list of matchmaking profile rows from MatchmakerModels. getView reuses rows through a
 * ViewHolder kept in the view tag and hides rows whose id is "-1". It writes the name, region, a
 * line of age, zodiac, constellation and height, a decoded education level, the label and the
 * emotion status. The photo is loaded with Universal Image Loader using one shared cache setting.
 * Tapping a row opens CommunityMatchmakerResourceViewActivity with that row's id.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.CMBaseAdapter;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.MatchmakerModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityMatchmakerResourceViewActivity;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

public class CommunityMatchmakerListAdapter extends CMBaseAdapter {
    Activity activity;
    /**
     * Last bound item. Each getView call overwrites it, which is why the click listener reads
     * dList again at the captured position.
     */
    MatchmakerModels dBean;
    List<MatchmakerModels> dList;
    private int state;
    /**
     * Shared by every instance of the adapter; caches loaded photos both in memory and on disk.
     */
    private static DisplayImageOptions mOptions =
            new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

    public CommunityMatchmakerListAdapter(List<MatchmakerModels> dList, Activity activity) {
        this.dList = dList;
        this.activity = activity;

    }

    public CommunityMatchmakerListAdapter(List<MatchmakerModels> dList, Activity activity, int state) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when items are added or removed.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A new row is inflated once and its views are cached in the tag, so recycled rows skip
        // the lookups.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_matchmakerresource_item, null);
            vh.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            vh.rc_layout = (RCRelativeLayout) convertView.findViewById(R.id.rc_layout);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            vh.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            vh.tv_education = (TextView) convertView.findViewById(R.id.tv_education);
            vh.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
            vh.tv_emotionStatus = (TextView) convertView.findViewById(R.id.tv_emotionStatus);
            vh.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        dBean = dList.get(position);
        vh.tv_name.setTag("" + position);
        // Rows with id "-1" are hidden; other rows are made visible again for recycled views.
        if ("-1".equals(dBean.getId())) {
            vh.ll.setVisibility(View.GONE);
        } else {
            vh.ll.setVisibility(View.VISIBLE);
        }
        // The position tag was set just above, so this test passes and each visible row is bound
        // again.
        if (("" + position).equals(vh.tv_name.getTag())) {

            vh.tv_name.setText(dBean.getName());
            // The corner radius is applied on every bind rather than only when the row is
            // inflated.
            vh.rc_layout.setRadius(15);
            vh.tv_address.setText(dBean.getRegion());
            // Joins the profile fields with string concatenation, so a null field prints as
            // "null". For example, age 25 and height 168 give "25岁 属" plus zodiac, constellation
            // and then "168cm".
            vh.tv_age.setText(dBean.getAge() + "岁 属" + dBean.getZodiac() + " " + dBean.getConstellation() + " " + dBean.getHeight() + "cm");
            // Maps education codes "0" to "4" to level names, e.g. "2" shows 本科. Any other code,
            // including null, shows an empty string, which also clears text left from a recycled
            // row.
            vh.tv_education.setText("1".equals(dBean.getEducation()) ? "大专" : "2".equals(dBean.getEducation()) ? "本科" : "3".equals(dBean.getEducation()) ? "硕士" : "4".equals(dBean.getEducation()) ? "博士" : "0".equals(dBean.getEducation()) ? "高中中专及以下" : "");
            vh.tv_label.setText(dBean.getLabel());
            vh.tv_emotionStatus.setText(dBean.getEmotionStatus());
            // The URL is the base image URL plus the item's relative path. Loading into iv_img
            // happens asynchronously, using the shared cache options.
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl(), vh.iv_img, mOptions);
            vh.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read from dList when the row is tapped, not when it was bound.
                    Intent intent = new Intent(activity, CommunityMatchmakerResourceViewActivity.class);
                    intent.putExtra("id", dList.get(position).getId());
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    public class ViewHolder {
        RCRelativeLayout rc_layout;
        LinearLayout ll;
        ImageView iv_img;
        TextView tv_name;
        TextView tv_address;
        TextView tv_age;
        TextView tv_education;
        TextView tv_label;
        TextView tv_emotionStatus;

    }
}
