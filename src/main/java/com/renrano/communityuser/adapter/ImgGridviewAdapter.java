/*
 * Binds image records to plain grid cells, each showing one image loaded through the image loader
 * with memory and disk caching. Each cell keeps its holder on its tag, so recycled cells skip the
 * view lookup.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ImgBean;

import java.util.List;

/**
 * 详情页的图片格子（AddimgAdapter state 1 的样子，没有删除按钮）：state 1 时 getPath 是完整网址，
 * 其他 state 当作本地文件。点击由调用方处理。
 */
public class ImgGridviewAdapter extends BaseAdapter {

    List<ImgBean> dList;
    Activity activity;
    private int state; // 1代表网络图片
    /**
     * Static, so every grid of this kind shares one options object.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public ImgGridviewAdapter(List<ImgBean> dList, Activity activity, int state) {
        super();
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list means an empty grid, so getItem and getView are not reached.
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
            convertView = activity.getLayoutInflater().inflate(R.layout.gv_img_item, null);
            holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImgBean dBean = dList.get(position);
        ImageLoader.getInstance().displayImage(state == 1 ? dBean.getPath() : "file://" + dBean.getPath(),
                holder.ivImg, mOptions);
        return convertView;
    }

    public class ViewHolder {
        ImageView ivImg;
    }
}
