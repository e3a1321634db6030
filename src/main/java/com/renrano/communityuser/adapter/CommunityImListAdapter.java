/*
 * Binds InterestolTypeModels to list rows that show the interest type name and an image view. The
 * image is hidden when state is 0 and shown for any other value. Each bind gives the row a
 * randomly picked background drawable with a matching text colour, so a row's colours can change
 * every time it is redrawn. setState switches the image mode and calls notifyDataSetChanged so
 * that the rows on screen are bound again.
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
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.InterestolTypeModels;

import java.util.List;
import java.util.Random;

public class CommunityImListAdapter extends BaseAdapter {
	List<InterestolTypeModels> dList;
	Activity activity;
	InterestolTypeModels dBean;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(
			true).build();

	public CommunityImListAdapter(List<InterestolTypeModels> dList, Activity activity) {
		super();
		this.dList = dList;
		this.activity = activity;
	}

	private int state;

	public CommunityImListAdapter(List<InterestolTypeModels> dList, Activity activity, int state) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero rows.
		return dList != null ? dList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dList.get(position);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled. A new row is inflated and its ViewHolder is saved as the tag only
		// when convertView is null.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_im_item, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		dBean = dList.get(position);
		holder.tv_title.setTag(position + "");
		if ((position + "").equals(holder.tv_title.getTag())) {
			holder.tv_title.setText(dBean.getInterestTypeName());
			// Both branches set the visibility explicitly, because a recycled row keeps whatever
			// visibility it was last given.
			if (state == 0) {
				holder.iv_img.setVisibility(View.GONE);
			} else {
				holder.iv_img.setVisibility(View.VISIBLE);
			}
			// nextInt(3)+1 gives 1, 2 or 3. For example, nextInt returning 0 gives flag 1 and the
			// bg_im1/im1 pair. A new Random is created on every bind, and the choice is not stored
			// per item, so scrolling a row away and back can give it a different colour.
			Random random=new Random();
			int flag=random.nextInt(3)+1;
			if (flag == 1) {
				holder.ll.setBackground(activity.getResources().getDrawable(R.drawable.bg_im1));
				holder.tv_title.setTextColor(activity.getResources().getColor(R.color.im1));
			}else if (flag == 2) {
				holder.ll.setBackground(activity.getResources().getDrawable(R.drawable.bg_im2));
				holder.tv_title.setTextColor(activity.getResources().getColor(R.color.im2));
			}else if (flag == 3) {
				holder.ll.setBackground(activity.getResources().getDrawable(R.drawable.bg_im3));
				holder.tv_title.setTextColor(activity.getResources().getColor(R.color.im3));
			}else if (flag == 4) {
				holder.ll.setBackground(activity.getResources().getDrawable(R.drawable.bg_im4));
				holder.tv_title.setTextColor(activity.getResources().getColor(R.color.im4));
			}
		}

		return convertView;
	}

	/**
	 * Changing the field alone would not touch rows already on screen. notifyDataSetChanged makes
	 * the list call getView again, so the image visibility follows the new state.
	 */
	public void setState(int state) {
		this.state = state;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView tv_title, tv_time;
		LinearLayout ll;
		ImageView iv_img;
	}
}
