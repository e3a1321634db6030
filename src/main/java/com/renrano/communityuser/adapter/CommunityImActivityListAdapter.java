/*
 * Binds a list of ActivityModels to list rows, each showing the item's title and an image loaded
 * from AbConstant.BASEIMG_URL followed by the item's image path. Rows are recycled through a
 * ViewHolder kept as the row view's tag, so the views are looked up only once per inflated row.
 * Tapping a row starts CommunityActivityViewActivity with the item's id as the "id" extra. Items
 * whose id is "-1" keep their place in the list, but their content container is hidden.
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
import com.renrano.communityuser.bean.ActivityModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityActivityViewActivity;

import java.util.List;

public class CommunityImActivityListAdapter extends BaseAdapter {
	List<ActivityModels> dList;
	Activity activity;
	ActivityModels dBean;
	/**
	 * Shared by every instance of this adapter. Images are cached in memory and on disk, so a
	 * recycled row that shows the same URL again can reuse the loaded image.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(
			true).build();

	public CommunityImActivityListAdapter(List<ActivityModels> dList, Activity activity) {
		super();
		this.dList = dList;
		this.activity = activity;
	}

	private int state;

	public CommunityImActivityListAdapter(List<ActivityModels> dList, Activity activity, int state) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of throwing.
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
		// A null convertView means there is no recycled row, so one is inflated and its holder is
		// stored as the tag. Otherwise the stored holder is reused and findViewById is skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_me_activity_item, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// dBean is overwritten on every bind, so it only holds the row currently being drawn. The
		// click listener reads from dList by position instead.
		dBean = dList.get(position);
		// Visibility is set in both branches because a recycled row may still carry the hidden
		// state of the item it showed before. getId() must not return null here.
		if (dBean.getId().equals("-1")) {
			holder.ll.setVisibility(View.GONE);
		} else {
			holder.ll.setVisibility(View.VISIBLE);
		}
		holder.tv_title.setTag(position + "");
		if ((position + "").equals(holder.tv_title.getTag())) {
			holder.tv_title.setText(dBean.getTitle());
			ImageLoader.getInstance()
					.displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl(), holder.img, mOptions);
		}
		// A new listener is attached on every bind and replaces the one left from the row's
		// previous position.
		holder.ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, CommunityActivityViewActivity.class);
				// The id is read from dList when the click happens, using the captured final
				// position. It is not read from dBean, which may by then belong to another row.
				intent.putExtra("id", dList.get(position).getId());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView tv_title, tv_money, tv_address;
		LinearLayout  ll;
		ImageView img;
	}
}
