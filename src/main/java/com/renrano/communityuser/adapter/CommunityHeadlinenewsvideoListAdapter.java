/*
 * Binds a list of news videos. Each row shows the poster's avatar and name, title, publish time
 * and source, plus an inline list-size video player with a thumbnail. getView binds rows only when
 * state is 0 and reuses recycled views through the ViewHolder kept in each view's tag. An item
 * whose id is "-1" hides its row.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.HeadLineNewsModels;
import com.renrano.communityuser.view.RoundImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

public class CommunityHeadlinenewsvideoListAdapter extends BaseAdapter {
    /**
     * Universal Image Loader options with memory and disk caching, used here for the avatar.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).build();
    List<HeadLineNewsModels> dList;
    Activity activity;
    private int state;
    /**
     * Item being bound; every getView call overwrites it.
     */
    HeadLineNewsModels dBean;

    /**
     * Leaves state at 0, the only value getView binds.
     */
    public CommunityHeadlinenewsvideoListAdapter(List<HeadLineNewsModels> dList, Activity activity) {
        this.dList = dList;
        this.activity = activity;
    }

    public CommunityHeadlinenewsvideoListAdapter(List<HeadLineNewsModels> dList, Activity activity, int state) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public int getCount() {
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

    /**
     * Child views looked up once per inflated row.
     */
    public class ViewHolder {
        LinearLayout ll;
        JCVideoPlayerStandard jcVideoPlayer;
        RoundImageView iv_head;
        TextView tv_title, tv_name, tv_time, tv_source;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates a new row only when no recycled view is supplied.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater()
                    .inflate(R.layout.lv_community_headlinenewsvideo_item, null);
            holder.ll = convertView.findViewById(R.id.ll);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
            holder.iv_head = (RoundImageView) convertView.findViewById(R.id.iv_head);
            holder.jcVideoPlayer = convertView.findViewById(R.id.videoplayer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        dBean = dList.get(position);
        holder.tv_title.setTag("" + position);
        if (("" + position).equals(holder.tv_title.getTag())) {
            if(state == 0){
                // A "-1" id hides the row; any other id sets it visible again, so a recycled view
                // that was hidden is shown for later rows.
                if("-1".equals(dBean.getId())){
                    holder.ll.setVisibility(View.GONE);
                } else {
                    holder.ll.setVisibility(View.VISIBLE);
                }
                if(("" + position).equals(holder.tv_title.getTag())){

                    // The avatar goes through ImageLoader into the round image view, while the
                    // video thumbnail below uses Glide.
                    ImageLoader.getInstance().displayImage(dBean.getUserImg(),holder.iv_head,  mOptions);
                    holder.tv_name.setText(dBean.getUserName());
                    holder.tv_title.setText(dBean.getTitle());
                    holder.tv_time.setText(dBean.getPublishtime());
                    holder.tv_source.setText(dBean.getSource());

                    // Points the player at the item's videourl in list layout with an empty title.
                    holder.jcVideoPlayer.setUp(dBean.getVideourl()
                            , JCVideoPlayer.SCREEN_LAYOUT_LIST, "");
                    // The thumbnail comes from headimg. frame(1000000) requests the frame one
                    // second (1,000,000 microseconds) in when that URL is a video, center-cropped
                    // to the thumbnail view.
                    Glide.with(activity)
                            .setDefaultRequestOptions(new RequestOptions().frame(1000000).centerCrop())
                            .load(dBean.getHeadimg())
                            .into(holder.jcVideoPlayer.thumbImageView);
                }
            }
        }

        return convertView;
    }
}
