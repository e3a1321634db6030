/*
 * Binds headline news rows in one of two modes chosen by state. In state 0, each item's content
 * type picks a layout: 1 a single-image row, 2 a grid of up to three images, 3 an inline video
 * player, and any other type hides the row. Each shown type opens its own detail activity with the
 * item's content id. In state 1, every row is a single-image item that opens the article view with
 * its news id. Before launching, row taps write to static fields of CommunityHeadLineNewsFragment,
 * which is the state this adapter shares with that fragment.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.CMBaseAdapter;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.HeadLineNewsModels;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.fragment.CommunityHeadLineNewsFragment;
import com.renrano.communityuser.ui.CommunityHeadLineNewsVideoActivity;
import com.renrano.communityuser.ui.CommunityHeadLineNewsViewActivity;
import com.renrano.communityuser.ui.NewsImgDetailActivity;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.RCRelativeLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class CommunityHeadlinenewsListAdapter extends CMBaseAdapter {
    /**
     * Universal Image Loader options that cache in memory and on disk; one instance is shared by
     * every adapter.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).build();
    List<HeadLineNewsModels> dList;
    Activity activity;
    private int state;
    /**
     * Item being bound; each getView call replaces it, which is why click listeners look items up
     * in dList by position.
     */
    HeadLineNewsModels dBean;
    /**
     * Copied into CommunityHeadLineNewsFragment.id1 on state 0 taps. It stays null when the
     * two-argument constructor is used.
     */
    String id;

    /**
     * Leaves state at 0 and id null, so rows bind in content-type mode.
     */
    public CommunityHeadlinenewsListAdapter(List<HeadLineNewsModels> dList, Activity activity) {
        this.dList = dList;
        this.activity = activity;
    }

    /**
     * state 0 selects content-type rows and 1 selects plain news rows. Any other value leaves each
     * row with whatever its layout or previous binding set.
     */
    public CommunityHeadlinenewsListAdapter(List<HeadLineNewsModels> dList, Activity activity, int state,String id) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
        this.id = id;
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
     * Caches every child a row can show. Each binding toggles only the containers it needs, so
     * recycled rows rely on those toggles being set again.
     */
    public class ViewHolder {
        LinearLayout ll,ll_;
        RelativeLayout rl1_;
        RCRelativeLayout layout,layout2;
        TextView tv_title,tv_title1,tv_time,tv_time1,tv_source,tv_source1;
        ImageView img;
        AppGridView gv_img;
        JCVideoPlayerStandard jcVideoPlayer;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates only when there is no recycled view; the holder travels in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater()
                    .inflate(R.layout.lv_community_headlinenews_item, null);
            holder.ll = convertView.findViewById(R.id.ll);
            holder.ll_ = convertView.findViewById(R.id.ll_);
            holder.rl1_ = convertView.findViewById(R.id.rl1_);

            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);

            holder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
            holder.tv_time1 = (TextView) convertView.findViewById(R.id.tv_time1);
            holder.tv_source1 = (TextView) convertView.findViewById(R.id.tv_source1);

            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.jcVideoPlayer = convertView.findViewById(R.id.videoplayer);
            holder.layout =  convertView.findViewById(R.id.rc_layout);
            holder.layout2 =  convertView.findViewById(R.id.rc_layout2);
            holder.gv_img =  convertView.findViewById(R.id.gv_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        dBean = dList.get(position);
        holder.tv_title.setTag("" + position);
        if (("" + position).equals(holder.tv_title.getTag())) {
            // Content-type mode. Each of the three known types sets all six containers (ll, ll_,
            // rl1_, layout, layout2, gv_img), so a recycled row of another type is fully reset.
            if(state == 0){
                if("-1".equals(dBean.getId())){
                    holder.ll.setVisibility(View.GONE);
                }
                if(("" + position).equals(holder.tv_title.getTag())){

                    holder.layout.setRadius(20);

                    // Title, time and source go into both text sets, so whichever set the type
                    // shows already holds the item's text.
                    holder.tv_title.setText(dBean.getConenttitle());
                    holder.tv_time.setText(dBean.getTimestr());
                    holder.tv_source.setText(dBean.getSource());

                    holder.tv_title1.setText(dBean.getConenttitle());
                    holder.tv_time1.setText(dBean.getTimestr());
                    holder.tv_source1.setText(dBean.getSource());

                    // Type 1 shows rl1_ and the image frame layout, and hides ll_, the video frame
                    // and the grid.
                    if("1".equals(dBean.getConenttype())){
                        holder.ll.setVisibility(View.VISIBLE);
                        holder.ll_.setVisibility(View.GONE);
                        holder.rl1_.setVisibility(View.VISIBLE);
                        holder.layout2.setVisibility(View.GONE);
                        holder.layout.setVisibility(View.VISIBLE);
                        holder.gv_img.setVisibility(View.GONE);
                        // Only a null URL hides the picture; an empty string is still passed to
                        // ImageLoader.
                        if (dBean.getConentimg1() == null) {
                            holder.img.setVisibility(View.GONE);
                        } else {
                            holder.img.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(dBean.getConentimg1(),holder.img,  mOptions);
                        }

                        // The tap sets nochange to 1 and copies this adapter's id into the
                        // fragment's static id1, then opens the article view with the content id.
                        holder.ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommunityHeadLineNewsFragment.nochange = 1;
                                CommunityHeadLineNewsFragment.id1 = id;
                                Intent intent = new Intent(activity, CommunityHeadLineNewsViewActivity.class);
                                intent.putExtra("id",dList.get(position).getConentid());
                                activity.startActivity(intent);
                            }
                        });
                    }else if("2".equals(dBean.getConenttype())){
                        // Type 2 shows ll_ and the grid, and hides rl1_, the video frame and the
                        // single-image frame.
                        holder.ll.setVisibility(View.VISIBLE);
                        holder.ll_.setVisibility(View.VISIBLE);

                        holder.rl1_.setVisibility(View.GONE);
                        holder.layout2.setVisibility(View.GONE);
                        holder.layout.setVisibility(View.GONE);
                        holder.gv_img.setVisibility(View.VISIBLE);

                        // Collects the non-empty paths in the order img1, img2, img3. E.g. img1
                        // "a", img2 "" and img3 "c" give [a, c]. Three empty or null paths give an
                        // empty list, which hides the grid.
                        List<ImgBean> list = new ArrayList<>();
                        if(null != dBean.getConentimg1() && !"".equals(dBean.getConentimg1())){
                            ImgBean bean = new ImgBean();
                            bean.setFlag(false);
                            bean.setPath(dBean.getConentimg1());
                            list.add(bean);
                        }
                        if(null != dBean.getConentimg2() && !"".equals(dBean.getConentimg2())){
                            ImgBean bean = new ImgBean();
                            bean.setFlag(false);
                            bean.setPath(dBean.getConentimg2());
                            list.add(bean);
                        }
                        if(null != dBean.getConentimg3() && !"".equals(dBean.getConentimg3())){
                            ImgBean bean = new ImgBean();
                            bean.setFlag(false);
                            bean.setPath(dBean.getConentimg3());
                            list.add(bean);
                        }
                        if (list.size() == 0) {
                            holder.gv_img.setVisibility(View.GONE);
                        } else {
                            holder.gv_img.setVisibility(View.VISIBLE);
                            // A fresh grid adapter is built on every bind, so the grid shows
                            // exactly this item's images.
                            ImgCircleGridviewAdapter adapter = new ImgCircleGridviewAdapter(list,activity, 1);
                            holder.gv_img.setAdapter(adapter);
                        }

                        // Image-set taps make the same static writes as type 1, then open
                        // NewsImgDetailActivity with the content id.
                        holder.ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommunityHeadLineNewsFragment.nochange = 1;
                                CommunityHeadLineNewsFragment.id1 = id;
                                Intent intent = new Intent(activity, NewsImgDetailActivity.class);
                                intent.putExtra("id",dList.get(position).getConentid());
                                activity.startActivity(intent);
                            }
                        });
                    }else if("3".equals(dBean.getConenttype())){
                        // Type 3 shows ll_ and the video frame layout2 and hides the other
                        // containers.
                        holder.ll.setVisibility(View.VISIBLE);
                        holder.ll_.setVisibility(View.VISIBLE);

                        holder.rl1_.setVisibility(View.GONE);
                        holder.layout2.setVisibility(View.VISIBLE);
                        holder.layout.setVisibility(View.GONE);
                        holder.gv_img.setVisibility(View.GONE);

                        holder.layout2.setRadius(20);
                        // Loads the item's video_url into the list-size player with an empty
                        // title.
                        holder.jcVideoPlayer.setUp(dBean.getVideo_url()
                                , JCVideoPlayer.SCREEN_LAYOUT_LIST, "");

                        // The thumbnail is loaded from conentimg1. frame(1000000) asks Glide for
                        // the frame at 1,000,000 microseconds (one second) when that source is a
                        // video, and centerCrop fills the thumbnail view.
                        Glide.with(activity)
                                .setDefaultRequestOptions(new RequestOptions().frame(1000000).centerCrop())
                                .load(dBean.getConentimg1())
                                .into(holder.jcVideoPlayer.thumbImageView);

                        // Video taps open CommunityHeadLineNewsVideoActivity with the content id.
                        holder.ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommunityHeadLineNewsFragment.nochange = 1;
                                CommunityHeadLineNewsFragment.id1 = id;
                                Intent intent = new Intent(activity, CommunityHeadLineNewsVideoActivity.class);
                                intent.putExtra("id",dList.get(position).getConentid());
                                activity.startActivity(intent);
                            }
                        });
                    }else {
                        // Content types other than 1, 2 and 3 hide the whole row.
                        holder.ll.setVisibility(View.GONE);
                    }
                }
            }else if(state == 1){
                // Plain-news mode sets ll's visibility both ways, so a row hidden for a "-1" id is
                // shown again when recycled for another item.
                if("-1".equals(dBean.getId())){
                    holder.ll.setVisibility(View.GONE);
                } else {
                    holder.ll.setVisibility(View.VISIBLE);
                }
                if(("" + position).equals(holder.tv_title.getTag())){

                    holder.layout.setRadius(20);

                    // This mode reads title, news_img and news_id instead of the conent fields,
                    // and fills only the first text set.
                    holder.tv_title.setText(dBean.getTitle());
                    holder.tv_time.setText(dBean.getTimestr());
                    holder.tv_source.setText(dBean.getSource());

                    // state 1 never touches ll_, rl1_ or gv_img, so those keep whatever the layout
                    // or previous binding left.
                    holder.layout2.setVisibility(View.GONE);
                    holder.layout.setVisibility(View.VISIBLE);
                    // A null image URL hides the picture. Otherwise the title is set to exactly
                    // two lines beside it.
                    if (dBean.getNews_img() == null) {
                        holder.img.setVisibility(View.GONE);
                    } else {
                        holder.img.setVisibility(View.VISIBLE);
                        holder.tv_title.setLines(2);
                        ImageLoader.getInstance().displayImage(dBean.getNews_img(),holder.img,  mOptions);
                    }

                    // Unlike state 0, this tap sets nochange but leaves id1 as it was.
                    holder.ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommunityHeadLineNewsFragment.nochange = 1;
                            Intent intent = new Intent(activity, CommunityHeadLineNewsViewActivity.class);
                            intent.putExtra("id",dList.get(position).getNews_id());
                            activity.startActivity(intent);
                        }
                    });
                }
            }
        }

        return convertView;
    }
}
