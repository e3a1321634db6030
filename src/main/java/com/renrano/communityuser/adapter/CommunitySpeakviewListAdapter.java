/*
 * Binds comments on events and opinion posts to rows showing an avatar, a name, a relative time
 * and the text, one ThingCommentModels per row. Views are found once and kept in a ViewHolder in
 * the view's tag. Each getView call must therefore rewrite every field of a recycled row. The
 * empty-list placeholder is hidden in place, so the list keeps its row count.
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
import com.renrano.communityuser.bean.ThingCommentModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.util.AbDateUtil;

import java.util.List;

/**
 * 有声必达/有声必答评论列表：头像、昵称、时间、内容。
 */
public class CommunitySpeakviewListAdapter extends BaseAdapter {

    /**
     * Read on every getView call; after changing it, the caller must call notifyDataSetChanged.
     */
    List<ThingCommentModels> dList;
    /**
     * Overwritten on each getView call, so it holds only the bean of the row bound last.
     */
    ThingCommentModels dBean;
    Activity activity;
    /**
     * Static options shared by all instances, caching avatars in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).build();
    private int state;

    public CommunitySpeakviewListAdapter(List<ThingCommentModels> dList, Activity activity, int state) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is ever requested.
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
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout_ attributes on the layout's root are not
            // applied.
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
        dBean = dList.get(i);
        holder.tv_name.setTag("" + i);
        // The empty-list placeholder carries memberId "-1" and takes no space.
        if ("-1".equals(dBean.getMemberId())) {
            holder.ll.setVisibility(View.GONE);
        } else {
            // Visible has to be set again, because a recycled view may come from a hidden
            // placeholder row.
            holder.ll.setVisibility(View.VISIBLE);
        }
        if (("" + i).equals(holder.tv_name.getTag())) {
            holder.tv_name.setText(dBean.getMemberName());
            // A null creation time leaves the time blank instead of being formatted.
            holder.tv_time.setText(dBean.getCreateTime() != null ? AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()) : "");
            holder.tv_remark.setText(dBean.getContent());
            // The avatar path is appended to the base image URL as given.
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
