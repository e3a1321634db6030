/*
 * Fills a grid cell for each ImgBean holding a video entry, and the state given at construction
 * chooses the layout. State 1 loads the bean's path as a remote image, shows ll and hides the
 * delete button. Any other state is the edit grid: the bean's shipin bitmap is shown if present,
 * else the add placeholder. Flagged beans get a delete button that removes the entry and
 * refreshes. Position 0 hides both tvTime and ll.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ImgBean;

import java.util.List;

public class AddshipinAdapter extends BaseAdapter {

    List<ImgBean> dList;
    ImgBean dBean;
    Activity activity;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisk(true).build();
    private int state; // 1代表取里面的内容
    /**
     * Leaves state at 0, so getView takes the edit branch.
     */
    public AddshipinAdapter(List<ImgBean> dList, Activity activity) {
        super();
        this.dList = dList;
        this.activity = activity;

    }
    public AddshipinAdapter(List<ImgBean> dList, Activity activity,int states) {
        super();
        this.dList = dList;
        this.activity = activity;
        state = states ;
    }
    private Editable.Factory mEditableFactory = Editable.Factory.getInstance();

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
        // Inflates and looks up the four views only for a new cell; a recycled cell reuses the
        // holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.gv_addshipin, null);
            holder.ivAddShipin = (ImageView) convertView.findViewById(R.id.iv_addshipin);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_delimg);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        dBean = dList.get(position);
        if(state == 1){ //内容
            holder.ivDel.setVisibility(View.GONE);
            holder.ll.setVisibility(View.VISIBLE);
            // Clears the old bitmap so a recycled cell does not show a stale picture before the
            // load finishes.
            holder.ivAddShipin.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(dBean.getPath(), holder.ivAddShipin,mOptions);
        }else {
            if (dBean.isFlag()) {
                holder.ivDel.setVisibility(View.VISIBLE);
            } else {
                holder.ivDel.setVisibility(View.GONE);
            }
            // Position 0 hides both tvTime and ll; other positions only make ll visible and leave
            // tvTime as it was.
            if (position == 0) {
                holder.tvTime.setVisibility(View.GONE);
                holder.ll.setVisibility(View.GONE);
            } else {
                holder.ll.setVisibility(View.VISIBLE);
            }
            if (dBean.getShipin() != null) {
                // A bitmap held in the bean is set directly, so no image loader request is made
                // for this cell.
                holder.ivAddShipin.setImageBitmap(dBean.getShipin());
            } else {

                holder.ivAddShipin.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                    R.mipmap.host_btn_add_pic));
            }
            holder.ivDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // position is captured at bind time; notifyDataSetChanged rebinds the grid so
                    // the remaining cells get listeners for their new indexes.
                    dList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;

    }


    public class ViewHolder {
        ImageView ivAddShipin;
        ImageView ivDel;
        TextView tvTime;
        LinearLayout ll;
    }

}
