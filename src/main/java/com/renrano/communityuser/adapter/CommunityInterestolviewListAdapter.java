/*
 * Binds InterestolBean entries into simple rows that show member name, relative creation time,
 * content text and member avatar, with no click handling or network calls. Rows whose memberId is
 * "-1" are collapsed, and every other row is made visible again.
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
import com.renrano.communityuser.bean.InterestolBean;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.util.AbDateUtil;

import java.util.List;

public class CommunityInterestolviewListAdapter extends BaseAdapter {

    /**
     * Read directly; getCount treats null as empty, while getItem and getView expect a non-null
     * list.
     */
    List<InterestolBean> dList;
    InterestolBean dBean;
    Activity activity;
    /**
     * Static options shared by all instances: avatars are cached in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).build();
    private int state;

    public CommunityInterestolviewListAdapter(List<InterestolBean> dBeanBeanList, Activity activity) {
        this.dList = dBeanBeanList;
        this.activity = activity;
    }

    public CommunityInterestolviewListAdapter(List<InterestolBean> dBeanBeanList, Activity activity,int state) {
        this.dList = dBeanBeanList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return dList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        // Inflates the row layout only when no view is recycled; the holder is kept in the view's
        // tag for reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.lv_community_speakview_item, null);
            holder.ll = (LinearLayout) view.findViewById(R.id.ll);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            holder.img = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Overwritten on every call, so it only ever holds the row currently being bound.
        dBean = dList.get(i);
        holder.tv_name.setTag("" + i);
        // Hiding checks getMemberId here, not getId. Other rows set the recycled view back to
        // VISIBLE.
        if ("-1".equals(dBean.getMemberId())) {
            holder.ll.setVisibility(View.GONE);
        } else {
            holder.ll.setVisibility(View.VISIBLE);
        }
        if (("" + i).equals(holder.tv_name.getTag())) {
            holder.tv_name.setText(dBean.getMemberName());
            // A null createTime shows an empty string instead of being passed to the formatter.
            holder.tv_time.setText(dBean.getCreateTime() != null ? AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()) : "");
            holder.tv_remark.setText(dBean.getContent());
            // The avatar URL is BASEIMG_URL joined directly with the member image path.
            ImageLoader.getInstance().displayImage((AbConstant.BASEIMG_URL + dBean.getMemberImgUrl()), holder.img, mOptions);
        }
        return view;
    }


    public class ViewHolder {
        LinearLayout ll;
        TextView tv_name, tv_time, tv_remark;
        ImageView img;
    }


}
