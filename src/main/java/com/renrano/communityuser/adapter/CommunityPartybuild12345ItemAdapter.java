/*
 * Binds a list of PartyBuildModels to rows of lv_community_partybuild12345_item. Each row shows a
 * friendly-formatted creation time and the text content. By content type it also shows one image,
 * a grid of up to three images, a video player with a thumbnail, or no media. Views are recycled
 * through a ViewHolder kept in the row's tag, and the item being bound is held in the shared field
 * dBean, which every getView call overwrites. Tapping an image opens showPopueWindowImg with the
 * image list built for that row. Tapping a row sets two static fields on
 * CommunityPartybuild12345ItemFragment and then starts CommunityPartybuild12345ViewActivity with
 * the row's id.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.CMBaseAdapter;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.fragment.CommunityPartybuild12345ItemFragment;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityPartybuild12345ViewActivity;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.RCRelativeLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class CommunityPartybuild12345ItemAdapter extends CMBaseAdapter {

    /**
     * Backing list: getCount treats null as empty, but getItem and getView index it directly, so
     * it must be non-null once rows are requested.
     */
    List<PartyBuildModels> dList;
    private int state;
    Activity activity;
    /**
     * Holds the item of the most recent getView call; click listeners read dList.get(position)
     * instead, because this field has moved on to another row by the time they run.
     */
    PartyBuildModels dBean;
    /**
     * Written to CommunityPartybuild12345ItemFragment.id1 on row click; it stays null when the
     * two-argument constructor is used.
     */
    String id;
    /**
     * Shared by every row, so images loaded through ImageLoader are cached both in memory and on
     * disk.
     */
    private final static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    public CommunityPartybuild12345ItemAdapter(List<PartyBuildModels> dList, Activity activity) {
        this.dList = dList;
        this.activity = activity;
    }
    public CommunityPartybuild12345ItemAdapter(List<PartyBuildModels> dList, Activity activity,int state,String id) {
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
    public Object getItem(int i) {
        return dList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself is returned as the row id; no id from the model is used.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // Only a freshly inflated row looks up its child views; a recycled row reuses the
        // ViewHolder from its tag, which is why the branches below set the visibility of each
        // media view they use.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.lv_community_partybuild12345_item, null);
            viewHolder.ll = (LinearLayout) view.findViewById(R.id.ll);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            viewHolder.gv_img= (AppGridView) view.findViewById(R.id.gv_img);
            viewHolder.jcVideoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
            viewHolder.layout= (RCRelativeLayout) view.findViewById(R.id.rc_layout);
            viewHolder.ivImg = (ImageView) view.findViewById(R.id.iv_img);
            view.setTag(viewHolder);
        } else {viewHolder = (ViewHolder) view.getTag();}
        dBean = dList.get(position);
        viewHolder.ll.setTag(""+position);
        // A row whose id is "-1" is hidden; any other row is shown, so a recycled view
        // does not stay hidden for later rows.
        if("-1".equals(dBean.getId())){
            viewHolder.ll.setVisibility(View.GONE);
        } else {
            viewHolder.ll.setVisibility(View.VISIBLE);
        }
        // The LinearLayout was tagged with this position as a string just above, and content is
        // bound only while that tag matches.
        if((""+position).equals(viewHolder.ll.getTag())) {
            // A null creation time shows an empty string instead of calling
            // AbDateUtil.friendlyTimeFormat.
            viewHolder.tv_time.setText(dBean.getCreateTime()!=null? AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()):"");
            viewHolder.tv_remark.setText(dBean.getContent());
            // Content type "0" is image content, where imgUrl holds one or more relative paths
            // joined by commas.
            if("0".equals(dBean.getContentType())){
                viewHolder.jcVideoPlayer.setVisibility(View.GONE);
                // "a.jpg" yields one element and takes the single-image branch, while
                // "a.jpg,b.jpg" yields two and uses the grid; an empty imgUrl also yields one
                // element, an empty string.
                final String[] url = dBean.getImgUrl().split(",");
                if(url!=null) {
                    if (url.length == 1) {
                        final List<ImgBean> mImgList1 = new ArrayList<>();
                        viewHolder.layout.setVisibility(View.VISIBLE);
                        viewHolder.gv_img.setVisibility(View.GONE);
                        ImgBean bean = new ImgBean();
                        bean.setFlag(false);
                        // Without a dot after the first character no path is built, so mImgList1
                        // stays empty and no image is requested.
                        if(dBean.getImgUrl().lastIndexOf(".")>0){
                            // drop the 8 characters right before the extension
                            String imgType = dBean.getImgUrl().substring(dBean.getImgUrl().lastIndexOf("."));
                            // Example: "img/x12345678.jpg" has its dot at index 13, so
                            // substring(0, 5) gives "img/x" and the path becomes "img/x.jpg",
                            // which is then prefixed with AbConstant.BASEIMG_URL.
                            String path = dBean.getImgUrl().substring(0, dBean.getImgUrl().lastIndexOf(".")-8)+imgType;
                            bean.setPath(AbConstant.BASEIMG_URL + path);
                            mImgList1.add(bean);
                            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + path, viewHolder.ivImg, mOptions);
                        }

                        // The listener captures this row's own one-element list, so the preview
                        // opens at index 0 with the image built for this row.
                        viewHolder.ivImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showPopueWindowImg(activity,0,mImgList1);
                            }
                        });
                        viewHolder.layout.setRadius(20);
                    } else {
                        // Two or more URLs: the rounded single-image container is hidden and the
                        // grid is shown instead.
                        viewHolder.layout.setVisibility(View.GONE);
                        viewHolder.gv_img.setVisibility(View.VISIBLE);
                        final List<ImgBean> mImgList = new ArrayList<>();

                        for (int j = 0; j < url.length; j++) {
                            // Only indices 0 to 2 are kept, so five URLs produce a grid of three
                            // images.
                            if (j > 2) {
                                break;
                            } else {
                                ImgBean bean = new ImgBean();
                                bean.setFlag(false);
                                // Unlike the single-image branch, a URL with no dot still adds a
                                // bean to the list; that bean just has no path set.
                                if(url[j].lastIndexOf(".")>-1){
                                    String imgType = url[j].substring(url[j].lastIndexOf("."));
                                    // Uses the same trimming rule as the single image: the 8
                                    // characters before the last dot are removed.
                                    String path = url[j].substring(0, url[j].lastIndexOf(".")-8)+imgType;
                                    bean.setPath(AbConstant.BASEIMG_URL + path);
                                }
                                mImgList.add(bean);
                            }
                        }
                        // A new ImgCircleGridviewAdapter is created on every bind, and the item
                        // click passes the tapped index so the preview opens at that image.
                        viewHolder.gv_img.setAdapter(new ImgCircleGridviewAdapter(mImgList, activity, 1));
                        viewHolder.gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                showPopueWindowImg(activity, i,mImgList);
                            }
                        });
                    }
                }

            }else if("1".equals(dBean.getContentType())) {
                // Content type "1" is video: both image views are hidden and the player is given
                // the full URL.
                viewHolder.layout.setVisibility(View.GONE);
                viewHolder.gv_img.setVisibility(View.GONE);
                viewHolder.jcVideoPlayer.setVisibility(View.VISIBLE);
                viewHolder.jcVideoPlayer.setUp(AbConstant.BASEIMG_URL + dBean.getVideoUrl(), 1, "");
                // Glide's frame option takes microseconds, so the thumbnail is the frame at one
                // second into the video, scaled with centerCrop.
                RequestOptions options = new RequestOptions().frame(1000000).centerCrop();
                Glide.with(activity).setDefaultRequestOptions(options).load(AbConstant.BASEIMG_URL + dBean.getVideoUrl()).into(viewHolder.jcVideoPlayer.thumbImageView);
            }else if("2".equals(dBean.getContentType())){
                // Content type "2" is text only, so all three media views are hidden.
                viewHolder.layout.setVisibility(View.GONE);
                viewHolder.gv_img.setVisibility(View.GONE);
                viewHolder.jcVideoPlayer.setVisibility(View.GONE);
            }
        }
        // Set on every bind, outside the tag check, so a recycled row always opens the item at its
        // current position.
        viewHolder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two static fields on the fragment are written before the activity starts; id
                // is this adapter's constructor argument, not the row's id.
                CommunityPartybuild12345ItemFragment.nochange = 1;
                CommunityPartybuild12345ItemFragment.id1 = id;
                Intent intent= new Intent(activity, CommunityPartybuild12345ViewActivity.class);
                intent.putExtra("id",dList.get(position).getId());
                activity.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Child views are looked up once per inflated row and stored in the row's tag.
     */
    public class ViewHolder {
        LinearLayout ll;
        TextView tv_time,tv_remark;
        AppGridView gv_img;
        JCVideoPlayerStandard jcVideoPlayer;
        RCRelativeLayout layout;
        ImageView ivImg;
    }
}
