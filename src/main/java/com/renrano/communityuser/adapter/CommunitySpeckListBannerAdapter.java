/*
 * Fills a horizontal grid of event cards, each with a rounded image and a title, one
 * ThingArriveModels per card. Before loading, the image path is rewritten from the thumbnail to
 * the full image. Each card carries its own click listener, which reads the event id from the list
 * when clicked and opens CommunitySpeakViewActivity with it.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ThingArriveModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunitySpeakViewActivity;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

/**
 * 有声页顶部横排的明星事件卡片（图片和标题）；点卡片打开事件详情。
 */
public class CommunitySpeckListBannerAdapter extends BaseAdapter {
	/**
	 * The caller's list, read on every bind and every click.
	 */
	List<ThingArriveModels> dList;
	Activity activity;
	/**
	 * Overwritten by every getView call, so listeners use dList and the position instead.
	 */
	ThingArriveModels dBean;
	/**
	 * Static options shared by all instances, caching images in memory and on disk.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	private int state;

	public CommunitySpeckListBannerAdapter(List<ThingArriveModels> dList, Activity activity, int state) {
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the layout_ attributes on the layout's root are not
			// applied.
			convertView = activity.getLayoutInflater().inflate(
					R.layout.gv_community_speak_banner_item, null);
			viewHolder.ll = (LinearLayout) convertView
					.findViewById(R.id.ll);
			viewHolder.layout = (RCRelativeLayout) convertView
					.findViewById(R.id.rc_layout);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		dBean = dList.get(position);

		viewHolder.tv_title.setTag(position + "");
		if ((position + "").equals(viewHolder.tv_title.getTag())) {

			viewHolder.tv_title.setText(dBean.getTitle());
			// The radius is set on every bind, so each card's image has rounded corners.
			viewHolder.layout.setRadius(20);
			// Like the banner of CommunitySpeakActivity, the full image is the thumbnail path
			// without the 8 characters before the extension: "a/pic_150x150.png" gives "a/pic.png".
			String imgUrl = dBean.getImgUrl();
			// A null path is kept, and so is a path whose dot comes before index 8: "x.png" (dot
			// at 1) stays as it is, and a name with no dot gives -1 and is kept too.
			if (imgUrl != null && imgUrl.lastIndexOf(".") >= 8) {
				// For "a/pic_150x150.png" the dot is at 13, so characters 0 to 5 give "a/pic", and
				// ".png" is added back.
				imgUrl = imgUrl.substring(0, imgUrl.lastIndexOf(".") - 8) + imgUrl.substring(imgUrl.lastIndexOf("."));
			}
			ImageLoader.getInstance().displayImage(
					AbConstant.BASEIMG_URL + imgUrl,
					viewHolder.iv_img, mOptions);

			// The grid has no item listener, so the card opens the event itself.
			viewHolder.ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommunitySpeakViewActivity.class);
					// The id is read by position when clicked, so each card opens its own event
					// even after dBean has moved on.
					intent.putExtra("id", dList.get(position).getId());
					activity.startActivity(intent);
				}
			});

		}

		return convertView;
	}

	public class ViewHolder {

		RCRelativeLayout layout;
		LinearLayout ll;
		TextView tv_title;
		ImageView iv_img;
	}

}
