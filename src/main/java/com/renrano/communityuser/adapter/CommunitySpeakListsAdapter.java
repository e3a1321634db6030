/*
 * Lists events with a title, the author and a relative time, and either a video or the first image
 * of the post, one ThingArriveModels per row. getView binds onto a recycled ViewHolder and sets
 * the visibility of both media frames in every branch, so nothing carries over from the row a view
 * showed before. Tapping a row opens CommunitySpeakViewActivity with that event's id.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ThingArriveModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunitySpeakViewActivity;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.view.RCRelativeLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

/**
 * 有声必达列表：标题、来源和时间，图片或视频；点一行打开事件详情。
 */
public class CommunitySpeakListsAdapter extends BaseAdapter {

	/**
	 * The caller's list, read on every bind and click; getCount treats null as empty.
	 */
	List<ThingArriveModels> dList;
	private int state;
	Activity activity;
	ThingArriveModels dBean;
	/**
	 * Static and final: all instances share options that cache images in memory and on disk.
	 */
	private final static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public CommunitySpeakListsAdapter(List<ThingArriveModels> dList, Activity activity, int state) {
        this.dList = dList;
        this.activity = activity;
        this.state = state;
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
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the layout_ attributes on the layout's root are not
			// applied.
			view = activity.getLayoutInflater().inflate(R.layout.lv_community_partybuild_item, null);
			viewHolder.ll = (LinearLayout) view.findViewById(R.id.ll);
			viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.img = (ImageView) view.findViewById(R.id.img);
			viewHolder.jcVideoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
			viewHolder.layout= (RCRelativeLayout) view.findViewById(R.id.rc_layout);
			viewHolder.layout2= (RCRelativeLayout) view.findViewById(R.id.rc_layout2);
			view.setTag(viewHolder);
		} else {viewHolder = (ViewHolder) view.getTag();}
		// dBean is shared by every row, so it is valid only during this call.
		dBean = dList.get(i);
		// The empty-list placeholder carries id "-1" and takes no space.
		if("-1".equals(dBean.getId())){
			viewHolder.ll.setVisibility(View.GONE);
		}else {
			viewHolder.ll.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_title.setTag(""+i);
		if((""+i).equals(viewHolder.tv_title.getTag())) {
			// The radius is set on every bind, so the image frame always has rounded corners.
			viewHolder.layout.setRadius(20);
			viewHolder.tv_title.setText(dBean.getTitle());
			// The author and the time are joined with two spaces; a null time leaves only the
			// author and the spaces.
			viewHolder.tv_time.setText(dBean.getAuthor()+"  "+(dBean.getCreateTime()!=null? AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()):""));

			// contentType "1" is a video; anything else shows the image, if there is one.
			if("1".equals(dBean.getContentType())) {
				viewHolder.layout2.setVisibility(View.VISIBLE);
				viewHolder.layout.setVisibility(View.GONE);
				// The player gets the full video URL, built from the base image URL and the video
				// path.
				viewHolder.jcVideoPlayer.setUp(AbConstant.BASEIMG_URL + dBean.getVideoUrl(), 1, "");
				// Frame time is in microseconds: the frame at 1 second is the thumbnail.
				RequestOptions options = new RequestOptions().frame(1000000).centerCrop();
				Glide.with(activity).setDefaultRequestOptions(options).load(AbConstant.BASEIMG_URL + dBean.getVideoUrl()).into(viewHolder.jcVideoPlayer.thumbImageView);
			}else {
				viewHolder.layout2.setVisibility(View.GONE);
				// A null or empty imgUrl hides the image frame, so a text-only event shows just
				// its title and time.
				if(dBean.getImgUrl()==null||"".equals(dBean.getImgUrl())){
					viewHolder.layout.setVisibility(View.GONE);
				}else {
					viewHolder.layout.setVisibility(View.VISIBLE);
					// The row shows the first thumbnail of the comma list.
					ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl().split(",")[0], viewHolder.img, mOptions);
				}
			}

			// The listener reads dList by the captured index i when clicked, so it opens the event
			// of the row it was bound for, not the bean dBean later points to.
			viewHolder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent= new Intent(activity, CommunitySpeakViewActivity.class);
					intent.putExtra("id",dList.get(i).getId());
					activity.startActivity(intent);
				}
			});
		}
		return view;
	}

    public class ViewHolder {
		RCRelativeLayout layout,layout2;
        LinearLayout ll;
        TextView tv_time,tv_title;
		ImageView img;
		JCVideoPlayerStandard jcVideoPlayer;
    }

}
