/*
 * Supplies interest-type views to a FlowAdapter. Each position gets a freshly inflated view that
 * shows the type name and an image view, which is hidden when state is 0. Unlike the list adapter,
 * no view is recycled and no background or colour is chosen. setState only stores the new value,
 * so it affects only views created after the call.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.InterestolTypeModels;
import com.renrano.communityuser.view.FlowAdapter;

import java.util.List;

public class CommunityImListFlowAdapter extends FlowAdapter {
	List<InterestolTypeModels> dList;
	Activity activity;
	InterestolTypeModels dBean;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(
			true).build();

	public CommunityImListFlowAdapter(List<InterestolTypeModels> dList, Activity activity) {
		super();
		this.dList = dList;
		this.activity = activity;
	}

	private int state;

	public CommunityImListFlowAdapter(List<InterestolTypeModels> dList, Activity activity, int state) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so no views are requested.
		return dList != null ? dList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dList.get(position);
	}

	@Override
	public View getView(int position) {
		ViewHolder holder = null;
		holder = new ViewHolder();
		View convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_im_item, null);
		holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
		convertView.setTag(holder);

		dBean = dList.get(position);
		holder.tv_title.setText(dBean.getInterestTypeName());
		// A state of 0 hides the image. Any other value, including the default of the two-argument
		// constructor's unset field, shows it only when non-zero.
		if (state == 0) {
			holder.iv_img.setVisibility(View.GONE);
		} else {
			holder.iv_img.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * No change notification is sent here. Views already returned keep their image visibility, and
	 * only later getView calls see the new state.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public class ViewHolder {
		TextView tv_title, tv_time;
		LinearLayout ll;
		ImageView iv_img;
	}
}
