/*
 * Fills grid cells with item titles and highlights one of them. The cell whose position equals
 * state gets the circle_49c595_10 background with white text. Every other cell gets
 * circle_eeeeee_10 with black text. setState moves the highlight and redraws the grid. The field
 * starts at 0 with the two-argument constructor, so the first cell is highlighted. A value outside
 * the list range, such as -1, highlights no cell.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.CaremarketModels;

import java.util.List;

/**
 * 爱心市场列表
 */
public class CommunityCaremarketItemAdapter extends BaseAdapter {
    Activity activity;
    CaremarketModels dBean;
    List<CaremarketModels> dList;
    /**
     * Position of the highlighted cell.
     */
    private int state;

    public CommunityCaremarketItemAdapter(List<CaremarketModels> dList,
                                          Activity activity) {
        super();
        this.dList = dList;
        this.activity = activity;
    }

    public CommunityCaremarketItemAdapter(List<CaremarketModels> dList,
                                          Activity activity, int state) {
        super();
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return dList != null ? dList.size() : 0;
    }


    public Object getItem(int position) {

        return dList.get(position);
    }

    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.gv_community_caremarket_item, null);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        dBean = dList.get(position);
        holder.tv_title.setText(dBean.getTitle());
        // Both branches set the background and text color, so a reused cell never keeps the
        // highlight from its former position.
        if (state == position) {
            holder.ll.setBackground(activity.getResources().getDrawable(R.drawable.circle_49c595_10));
            holder.tv_title.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.ll.setBackground(activity.getResources().getDrawable(R.drawable.circle_eeeeee_10));
            holder.tv_title.setTextColor(activity.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    /**
     * notifyDataSetChanged makes visible cells rebind, so the old cell loses the highlight and the
     * new one gains it. For example, setState(2) highlights the third cell.
     */
    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }


    /**
     * Caches the cell's container and title, looked up once per inflated cell.
     */
    public class ViewHolder {
        LinearLayout ll;
        TextView tv_title;
    }

}
