/*
 * Backs a ListView that shows one name per HouseBean. The state field picks which name: 0 shows
 * the floor name, 1 the unit name and 2 the house name. Rows are recycled through a ViewHolder
 * kept in each row view's tag.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.HouseBean;

import java.util.List;

public class CommunityHouseFloorAdapter extends BaseAdapter {
    List<HouseBean> dList;
    Activity activity;
    HouseBean dBean;
    String id;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Selects the displayed field in getView; the two-argument constructor leaves it at 0, so
     * floor names are shown.
     */
    private int state;

    public CommunityHouseFloorAdapter(List<HouseBean> list,
                                      Activity activity) {
        this.dList = list;
        this.activity = activity;

    }
    public CommunityHouseFloorAdapter(List<HouseBean> list,
                                      Activity activity,int state) {
        this.dList = list;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, there is no null check here, so a null list throws on any call.
        return dList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means a new row: inflate it and store its holder in the tag.
        // Otherwise the holder is taken back from the recycled row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.lv_community_housefloor_item, null);

            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        dBean = dList.get(position);
        holder.tv_name.setTag(position + "");
        String tag = holder.tv_name.getTag() + "";
        if (tag.equals(position + "")) {
            // A state outside 0–2 sets no text, so a recycled row keeps whatever name it showed
            // before.
            if(state == 0){
                holder.tv_name.setText(dBean.getFloorName());
            }else if(state == 1){
                holder.tv_name.setText(dBean.getUnitName());
            }else if(state == 2){
                holder.tv_name.setText(dBean.getHouseName());
            }

        }

        return convertView;
    }

    public void setId(String id) {
        this.id = id;
    }

    public class ViewHolder {
        TextView tv_name;
    }
}
