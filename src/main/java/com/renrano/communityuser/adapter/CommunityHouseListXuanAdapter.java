/*
 * Shows PropertyRepairBean items as read-only rows in the same layout as the bound-house list.
 * Each row has the property and house names, the avatar and always the approved-status icon. It
 * hides the withdraw button and binds no click handlers, the default toggle or ll_cz. Rows are
 * recycled through a ViewHolder kept in the view tag.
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
import com.renrano.communityuser.bean.PropertyRepairBean;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.view.RotatingImageView;

import java.util.List;

public class CommunityHouseListXuanAdapter extends BaseAdapter {
    List<PropertyRepairBean> dList;
    Activity activity;
    PropertyRepairBean dBean;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Set only by the three-argument constructor; getView never reads it.
     */
    private int state;

    public CommunityHouseListXuanAdapter(List<PropertyRepairBean> list,
                                         Activity activity) {
        this.dList = list;
        this.activity = activity;

    }
    public CommunityHouseListXuanAdapter(List<PropertyRepairBean> list,
                                         Activity activity,int state) {
        this.dList = list;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows; getItem has no such check.
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // New rows are inflated and their child views looked up once; recycled rows return their
        // holder from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.lv_community_house_item, null);
            holder.ll =(LinearLayout)view.findViewById(R.id.ll);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_floor = (TextView) view.findViewById(R.id.tv_floor);
            holder.tv_del = (TextView) view.findViewById(R.id.tv_del);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.img_head = (RotatingImageView) view.findViewById(R.id.img_head);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        dBean = dList.get(position);
        holder.tv_title.setTag(position + "");
        String tag = holder.tv_title.getTag() + "";
        if (tag.equals(position + "")) {
            holder.tv_title.setText(dBean.getPropertyName());
            holder.tv_floor.setText(dBean.getHouseName());

            // Every row gets the same approved icon whatever the bean holds, and withdraw is
            // always hidden, so no status check is needed.
            holder.img.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_yrz_));
            holder.tv_del.setVisibility(View.GONE);

            // The image URL is the base URL with the item's image path appended; the image loads
            // into the rotating head view using shared options that cache in memory and on disk.
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL+ dBean.getImgUrl(),
                    holder.img_head, mOptions);


        }

        return view;
    }

    public class ViewHolder {
        LinearLayout ll;
        TextView tv_title;
        TextView tv_floor;
        TextView tv_type;
        ImageView img;
        TextView tv_del;
        RotatingImageView img_head;
    }
}
