/*
 * Lists property surveys with a rounded image, a title, a deadline and a status icon, one
 * PropertySurveryModels per row. getView binds onto a recycled ViewHolder and resets every view on
 * each call, including the status icon and its overlay view, so a recycled row never keeps another
 * survey's status. There is no placeholder row.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.PropertySurveryModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

/**
 * 物业调查列表适配器。Rows are opened through the list's own item click, so no listener is set here.
 */
public class CommunityVoteListAdapter extends BaseAdapter {
	/**
	 * The caller's list; getCount treats null as empty.
	 */
	List<PropertySurveryModels> dList;
	Activity activity;
	private int state;
	/**
	 * Overwritten by every getView call, so it holds only the survey bound last.
	 */
	PropertySurveryModels dBean;

	public CommunityVoteListAdapter(List<PropertySurveryModels> dList, Activity activity, int state) {
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}

	@Override
	public int getCount() {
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

	/**
	 * Static, so it is initialised with the class, before any getView call, even though it is
	 * declared after the methods.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();

	@Override
	public View getView(final int position, View rowView, final ViewGroup parent) {
		final ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = activity.getLayoutInflater().inflate(R.layout.lv_community_activity_item, null);
			holder.layout = (RCRelativeLayout) rowView.findViewById(R.id.rc_layout);
			holder.tv_title = (TextView) rowView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) rowView.findViewById(R.id.tv_time);
			holder.v = rowView.findViewById(R.id.v);
			holder.img = (ImageView) rowView.findViewById(R.id.img);
			holder.img_type = (ImageView) rowView.findViewById(R.id.img_type);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		dBean = dList.get(position);
		// The radius is set on every bind, so the image frame always has rounded corners.
		holder.layout.setRadius(20);
		holder.tv_title.setText(dBean.getTitle());
		ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl(), holder.img, mOptions);
		// The stop time is shown as given after the label, without formatting.
		holder.tv_time.setText("截止时间：" + dBean.getStopTime());
		// "0" 未开始, "1" 进行中 (no icon), any other value 已结束
		if ("1".equals(dBean.getActivityStatus())) {
			holder.img_type.setVisibility(View.GONE);
			// The overlay view v is shown and hidden together with the status icon.
			holder.v.setVisibility(View.GONE);
		} else {
			holder.img_type.setVisibility(View.VISIBLE);
			holder.v.setVisibility(View.VISIBLE);
			// "0" picks icon_vote_1; any value other than "0" and "1", null included, picks
			// icon_vote_3.
			holder.img_type.setImageDrawable(activity.getResources().getDrawable("0".equals(dBean.getActivityStatus()) ? R.mipmap.icon_vote_1 : R.mipmap.icon_vote_3));
		}
		return rowView;
	}

	public class ViewHolder {
		ImageView img_type;
		RCRelativeLayout layout;
		TextView tv_title, tv_time;
		ImageView img;
		View v;
	}
}
