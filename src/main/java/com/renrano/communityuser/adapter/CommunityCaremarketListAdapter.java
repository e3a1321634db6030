/*
 * Binds a list of CaremarketModels to list rows showing a title, an image, an end time and a
 * status icon. getView inflates a row only when none is offered for reuse, and keeps the row's
 * child views in a ViewHolder stored as the row's tag. Each item's actStatus decides whether the
 * status icon and the separate view v are shown. The image address is AbConstant.BASEIMG_URL
 * followed by the item's image path.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.CaremarketModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

public class CommunityCaremarketListAdapter extends BaseAdapter {

	/**
	 * Shared by every instance, and caches in memory and on disk so rows scrolled back into view
	 * do not fetch the image again.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.build();

	List<CaremarketModels> dList;
	Activity activity;
	/**
	 * Holds the item most recently bound by getView and is overwritten on each call.
	 */
	CaremarketModels dBean;
	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	private int state;

	public CommunityCaremarketListAdapter(List<CaremarketModels> dList, Activity activity) {
		super();
		this.dList = dList;
		this.activity = activity;
	}

	public CommunityCaremarketListAdapter(List<CaremarketModels> dList, Activity activity, int state) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list instead of an exception.
		return dList != null ? dList.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return dList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows the list order rather than the item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation with a null parent happens only for new rows; recycled rows come back with
		// their holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_activity_item, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.layout = (RCRelativeLayout) convertView.findViewById(R.id.rc_layout);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.v = convertView.findViewById(R.id.v);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		dBean = dList.get(position);
		
		// An item whose id is "-1" hides its row body; every other item shows it.
		// getId() must not be null here.
		if (dBean.getId().equals("-1")) {
			holder.ll.setVisibility(View.GONE);
		} else {
			holder.ll.setVisibility(View.VISIBLE);
		}
		
		// The tag is set to the same string just before it is compared, so the block below runs
		// for every position.
		holder.tv_title.setTag(position + "");
		if (((position + "").equals(holder.tv_title.getTag()))) {
			holder.layout.setRadius(20);
			holder.tv_title.setText(dBean.getTitle());
			
			
			ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl(), holder.img, mOptions);
			
			holder.tv_time.setText("活动截止：" + dBean.getEndTime());
			
			// The visibility set here is replaced by the actStatus branch below, so the icon's
			// final visibility follows actStatus alone.
			holder.img_type.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
			// The literal is on the left of equals, so a null actStatus picks icon_vote_3 instead
			// of throwing.
			Drawable drawe = activity.getResources().getDrawable("true".equals(dBean.getActStatus()) ? R.mipmap.icon_vote_1 : R.mipmap.icon_vote_3);
			holder.img_type.setImageDrawable(drawe);
			
			// Both views are set in each branch so a recycled row never keeps its previous item's
			// visibility; for example, actStatus "true" hides both, while "false" or null shows
			// both.
			if ("true".equals(dBean.getActStatus())) {
				holder.img_type.setVisibility(View.GONE);
				holder.v.setVisibility(View.GONE);
			} else {
				holder.img_type.setVisibility(View.VISIBLE);
				holder.v.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	public class ViewHolder {
		TextView tv_title;
		ImageView img, img_type;
		LinearLayout ll;
		RCRelativeLayout layout;
		View v;
		TextView tv_time;
	}
}
