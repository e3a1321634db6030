/*
 * Binds activity records to list rows that show a rounded image, title, deadline and status badge,
 * with no tap handling of their own. getView inflates a row only when none is offered for reuse,
 * and keeps its child views in a ViewHolder tag. It hides the content of records whose id is "-1",
 * then fills the fields inside a block guarded by a position tag on the title. The state field
 * decides between the signup-deadline and vote-deadline wording.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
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
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

/**
 * 列表首页
 */
public class CommunityActivityListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and read drawables.
     */
    Activity activity;
    /**
     * Replaced by the record at the current position on each getView call.
     */
    ActivityModels dBean;
    List<ActivityModels> dList;
    /**
     * 0 selects signup-deadline text and any other value vote-deadline text. It stays 0 with the
     * two-argument constructor.
     */
    private int state;

    public CommunityActivityListAdapter(List<ActivityModels> dList,
                                        Activity activity) {
        super();
        this.dList = dList;
        this.activity = activity;
    }

    public CommunityActivityListAdapter(List<ActivityModels> dList,
                                        Activity activity, int state) {
        super();
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view.
        return dList != null ? dList.size() : 0;
    }


    public Object getItem(int position) {

        return dList.get(position);
    }

    public long getItemId(int position) {
        // Position doubles as id, so ids move when records are inserted or removed.
        return position;
    }

    /**
     * One static set of memory and disk caching options for all instances.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_activity_item, null);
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
        // Id "-1" hides the ll container while the row itself keeps its slot. Both branches set
        // visibility because a reused row may arrive hidden.
        if (dBean.getId().equals("-1")) {
            holder.ll.setVisibility(View.GONE);
        } else {
            holder.ll.setVisibility(View.VISIBLE);
        }
        // The bound position is written on the title as a string, and the block below binds only
        // when the tag equals that string.
        holder.tv_title.setTag(position + "");
        if ((position + "").equals(holder.tv_title.getTag())) {
            // A single radius of 20 is applied to the container.
            holder.layout.setRadius(20);
            holder.tv_title.setText(dBean.getTitle());
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL +
                    dBean.getImgUrl(), holder.img, mOptions);
            // State 0 produces "报名截止：" with endTime; any other state produces "投票截止：" with
            // stopTime.
            holder.tv_time.setText(state == 0 ? "报名截止：" + dBean.getEndTime() : "投票截止：" + dBean.getStopTime());
            // Overwritten by the status check below: status "1" always ends with the badge hidden,
            // any other status with it shown.
            holder.img_type.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
            // Status "0" maps to icon_vote_1, "1" to icon_vote_2, and anything else to
            // icon_vote_3.
            holder.img_type.setImageDrawable(activity.getResources().getDrawable(
                    "0".equals(dBean.getActivityStatus()) ? R.mipmap.icon_vote_1 :
                            "1".equals(dBean.getActivityStatus()) ? R.mipmap.icon_vote_2 : R.mipmap.icon_vote_3));
            if ("1".equals(dBean.getActivityStatus())) {
                holder.img_type.setVisibility(View.GONE);
                holder.v.setVisibility(View.GONE);
            } else {
                holder.img_type.setVisibility(View.VISIBLE);
                holder.v.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Child views looked up once per inflated row.
     */
    public class ViewHolder {
        LinearLayout ll;
        RCRelativeLayout layout;
        TextView tv_title, tv_time;
        View v;
        ImageView img, img_type;
    }

}
