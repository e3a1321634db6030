/*
 * Fills a grid cell for each ImgBean in dList, and the state given at construction decides how the
 * cell looks. States 1 and 2 load a remote image from the bean's path or src, with no delete
 * button. State 3 hides the main image and loads an empty URI into the second image view. Any
 * other state is the editable add-picture grid: a bean with a path shows that local file, others
 * show the add placeholder, and flagged beans get a delete button that removes the entry and
 * refreshes the grid.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ImgBean;

import java.util.List;

public class AddimgAdapter extends BaseAdapter {

    List<ImgBean> dList;
    ImgBean dBean;
    Activity activity;
    /**
     * Shared by every instance; loaded images are cached in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisk(true).build();
    private int state; // 1代表取里面的图片
    /**
     * Leaves state at 0, which sends getView to the add-picture branch.
     */
    public AddimgAdapter(List<ImgBean> dList, Activity activity) {
        super();
        this.dList = dList;
        this.activity = activity;

    }
    public AddimgAdapter(List<ImgBean> dList, Activity activity,int states) {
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
        // Inflates and looks up the three views only for a new cell; a recycled cell reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.gv_addimg, null);
            holder.ivAddImg = (ImageView) convertView.findViewById(R.id.iv_addimg);
            holder.ivAddImg1 = (ImageView) convertView.findViewById(R.id.iv_addimg1);
            holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_delimg);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        dBean = dList.get(position);
        if(state == 1){  //内容里面的   图片
            holder.ivDel.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(dBean.getPath(), holder.ivAddImg,mOptions);
        }else if(state == 2){  //内容里面的   图片
            holder.ivDel.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(dBean.getSrc(), holder.ivAddImg,mOptions);
        }else  if(state == 3){
            holder.ivDel.setVisibility(View.GONE);
            holder.ivAddImg.setVisibility(View.GONE);
            holder.ivAddImg1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("", holder.ivAddImg1,mOptions);
        }else {  //添加时候   图片
            if (dBean.isFlag()) {
                holder.ivDel.setVisibility(View.VISIBLE);
            } else {
                holder.ivDel.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(dList.get(position).getPath())) {
                // Clears the bitmap first so a recycled cell does not keep showing its previous
                // picture while the file loads.
                holder.ivAddImg.setImageBitmap(null);
                ImageLoader.getInstance().displayImage("file://" + dBean.getPath(),
                    holder.ivAddImg, mOptions);
            } else {
                // Hands the loader an empty URI for this view before the placeholder bitmap is set
                // directly.
                ImageLoader.getInstance().displayImage("", holder.ivAddImg, mOptions);
                holder.ivAddImg.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                    R.mipmap.host_btn_add_pic));
            }
            holder.ivDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // position is captured when the cell is bound; notifyDataSetChanged rebinds
                    // the grid, so each remaining cell gets a listener for its new index.
                    dList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;

    }


    public class ViewHolder {
        ImageView ivAddImg;
        ImageView ivAddImg1;
        ImageView ivDel;
    }

}
