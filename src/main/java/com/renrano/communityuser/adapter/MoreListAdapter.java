/*
 * Binds menu records to grid cells with an icon, a title and a corner badge whose look depends on
 * the mode held in state. The owning screen switches modes with setState. Every bind sets the
 * badge's visibility and icon again, so recycled cells never keep the previous mode.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.MenuBean;

import java.util.List;

/**
 * Menu grid cells. state 0 opens the screen on a tap; in edit mode 1 marks items that leave the
 * pinned grid and 2 items that join it.
 */
public class MoreListAdapter extends BaseAdapter {

    List<MenuBean> dList;
    Activity activity;
    private int state;

    public MoreListAdapter(List<MenuBean> dList, Activity activity, int state) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    /**
     * Only stores the mode; cells change when they are next bound, such as after
     * notifyDataSetChanged.
     */
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return dList != null ? dList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.gv_more_item, null);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuBean bean = dList.get(position);
        holder.tv_title.setText(bean.getTitle());
        // The menu JSON names its icons, so they are looked up by name.
        holder.iv_img.setImageResource(activity.getResources().getIdentifier(bean.getImg(), "mipmap", activity.getPackageName()));
        // Any non-zero state shows the badge. Only 1 picks the remove icon, so 2 and every other
        // value get the add icon.
        holder.iv_state.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        holder.iv_state.setImageResource(state == 1 ? R.mipmap.icon_menu_remove : R.mipmap.icon_menu_add);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_img;
        ImageView iv_state;
        TextView tv_title;
    }
}
