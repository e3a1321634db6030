/*
 * Lists the members tied to a house, showing each HouseBean's member name, phone, relationship
 * name and avatar. It is a plain ListView adapter that recycles rows through a ViewHolder kept in
 * the view tag and binds no click handlers.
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
import com.renrano.communityuser.bean.HouseBean;
import com.renrano.communityuser.global.AbConstant;

import java.util.List;

public class CommunityHouseitemAdapter extends BaseAdapter {
    List<HouseBean> dList;
    Activity activity;
    HouseBean dBean;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Set only by the three-argument constructor; getView never reads it.
     */
    private int state;

    public CommunityHouseitemAdapter(List<HouseBean> list,
                                     Activity activity) {
        this.dList = list;
        this.activity = activity;

    }
    public CommunityHouseitemAdapter(List<HouseBean> list,
                                     Activity activity,int state) {
        this.dList = list;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, but getItem and getView would throw if called with one.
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
        // New rows inflate the member-row layout and look up their child views once; recycled rows
        // take their holder back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.lv_community_house_item_, null);
            holder.ll =(LinearLayout)view.findViewById(R.id.ll);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
            holder.img = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        dBean = dList.get(position);
        holder.tv_title.setTag(position + "");
        String tag = holder.tv_title.getTag() + "";
        if (tag.equals(position + "")) {
            // The title shows the member's name rather than a property name, and tv_type shows the
            // relationship name from getShipName.
            holder.tv_title.setText(dBean.getMemberName());
            holder.tv_phone.setText(dBean.getMemberPhone());
            holder.tv_type.setText(dBean.getShipName());

            // The avatar URL is the base URL with the member's image path appended, loaded into
            // img with the shared options that cache in memory and on disk.
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL+ dBean.getMemberImgUrl(),
                    holder.img, mOptions);


        }

        return view;
    }
    public class ViewHolder {
        LinearLayout ll;
        TextView tv_title;
        TextView tv_phone;
        TextView tv_type;
        ImageView img;
    }
}
