/*
 * Binds PartyBuildModels to rows of lv_community_partybuild_item in one of two modes chosen by the
 * state passed to the constructor. In state 0 each row shows the title, author and friendly time,
 * plus either an image in a rounded container or a video player with a thumbnail. A tap in that
 * mode records two static fields on CommunityPartybuildItemFragment before opening
 * CommunityPartybuildViewActivity. In state 1 every row shows the same fixed title and time text
 * and a bundled placeholder image, and a tap opens the same activity with the row's id. The
 * two-argument constructor leaves state at 0.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.fragment.CommunityPartybuildItemFragment;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityPartybuildViewActivity;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.view.RCRelativeLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

public class CommunityPartybuildListAdapter extends BaseAdapter {

	List<PartyBuildModels> dList;
	private int state;
	Activity activity;
	PartyBuildModels dBean;
	/**
	 * Copied into CommunityPartybuildItemFragment.id1 when a row is tapped in state 0; it stays
	 * null with the two-argument constructor.
	 */
	String id;
	private final static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    public CommunityPartybuildListAdapter(List<PartyBuildModels> dList, Activity activity) {
		this.dList = dList;
		this.activity = activity;
	}
    public CommunityPartybuildListAdapter(List<PartyBuildModels> dList, Activity activity,int state,String id) {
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
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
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
		// Overwritten on each getView call with the row being bound; click listeners read
		// dList.get(i) instead.
		dBean = dList.get(i);
		viewHolder.tv_title.setTag(""+i);
		if((""+i).equals(viewHolder.tv_title.getTag())) {
			// Any state other than 0 or 1 binds no content and sets no click listener.
			if(state==0) {
				// Only in state 0 are rows with id "-1" collapsed; every other row is made visible
				// again.
				if("-1".equals(dBean.getId())){
					viewHolder.ll.setVisibility(View.GONE);
				}else {
					viewHolder.ll.setVisibility(View.VISIBLE);
				}
				if((""+i).equals(viewHolder.tv_title.getTag())) {
					viewHolder.layout.setRadius(20);
					viewHolder.tv_title.setText(dBean.getTitle());
					// Example: author "A" with a formatted time "x" gives "A  x", and a null
					// creation time gives "A  ".
					viewHolder.tv_time.setText(dBean.getAuthor()+"  "+(dBean.getCreateTime()!=null? AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()):""));

					// Content type "0" shows the rounded image container and hides layout2, which
					// holds the video.
					if("0".equals(dBean.getContentType())){
						viewHolder.layout.setVisibility(View.VISIBLE);
						viewHolder.layout2.setVisibility(View.GONE);
						// A null imgUrl hides only the ImageView, while the rounded container
						// stays visible.
						if(dBean.getImgUrl()==null){
							viewHolder.img.setVisibility(View.GONE);
						}else {
							viewHolder.img.setVisibility(View.VISIBLE);
							// When an image is present, the title is set to exactly two lines.
							viewHolder.tv_title.setLines(2);
							ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl(), viewHolder.img, mOptions);
						}
					}else if("1".equals(dBean.getContentType())) {
						// Content type "1" swaps the containers: layout2 with the video player is
						// shown and the image container is hidden.
						viewHolder.layout2.setVisibility(View.VISIBLE);
						viewHolder.layout.setVisibility(View.GONE);
						viewHolder.jcVideoPlayer.setUp(AbConstant.BASEIMG_URL + dBean.getVideoUrl(), 1, "");
						// Glide's frame option is in microseconds, so the thumbnail is taken one
						// second into the video and center-cropped.
						RequestOptions options = new RequestOptions().frame(1000000).centerCrop();
						Glide.with(activity).setDefaultRequestOptions(options).load(AbConstant.BASEIMG_URL + dBean.getVideoUrl()).into(viewHolder.jcVideoPlayer.thumbImageView);
					}

					viewHolder.ll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The static fields are set before the activity starts; id is the
							// constructor argument, not the tapped row's id.
							CommunityPartybuildItemFragment.nochange = 1;
							CommunityPartybuildItemFragment.id1 = id;
							Intent intent= new Intent(activity, CommunityPartybuildViewActivity.class);
							intent.putExtra("id",dList.get(i).getId());
							activity.startActivity(intent);
						}
					});
				}
			} else if(state==1){
				// State 1 ignores the row's title, author and time; from the model it reads only
				// whether imgUrl is null, and the id on click.
				viewHolder.tv_title.setText("从全国两会看奋进中国的坚定步伐");
				viewHolder.tv_time.setText("齐鲁晚报 607评 2小时前");
				viewHolder.jcVideoPlayer.setVisibility(View.GONE);
				if(dBean.getImgUrl()==null){
					viewHolder.img.setVisibility(View.GONE);
				}else {
					viewHolder.img.setVisibility(View.VISIBLE);
					// ImageLoader is given an empty URI, and the ImageView is then set to the
					// R.mipmap.img_nothing bitmap decoded from resources.
					ImageLoader.getInstance().displayImage("", viewHolder.img, mOptions);
					viewHolder.img.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.img_nothing));
				}
				// In state 1 a tap only opens the activity with the row's id; no fragment fields
				// are written.
				viewHolder.ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent= new Intent(activity, CommunityPartybuildViewActivity.class);
						intent.putExtra("id",dList.get(i).getId());
						activity.startActivity(intent);
					}
				});
			}
		}
		return view;
	}
    /**
     * layout is the container shown for image content and layout2 the one shown for video content.
     */
    public class ViewHolder {
		RCRelativeLayout layout,layout2;
        LinearLayout ll;
        TextView tv_time,tv_title;
		ImageView img;
		JCVideoPlayerStandard jcVideoPlayer;
    }

}
