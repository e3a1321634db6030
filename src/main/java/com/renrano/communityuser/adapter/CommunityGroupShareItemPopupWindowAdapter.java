/*
 * Binds a popup list of group chats for sharing, with each row showing a group's name and its
 * image loaded from the image base URL. Rows are reused through ViewHolder, and the adapter keeps
 * no per-row state and sets no click listeners.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.CMBaseAdapter;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ImBean;
import com.renrano.communityuser.global.AbConstant;

import java.util.List;

/**
 * 群聊
 */
public class CommunityGroupShareItemPopupWindowAdapter extends CMBaseAdapter {

	/**
	 * Source list. getCount treats null as empty, but getItem and getView index into it directly.
	 */
	List<ImBean> dList;
	Activity activity;
	/**
	 * Overwritten on every bind; it holds only the last row shown.
	 */
	ImBean dBean;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
    private int state;
	public CommunityGroupShareItemPopupWindowAdapter(List<ImBean> dList,
			Activity activity) {
		this.dList = dList;
		this.activity = activity;
	}
	public CommunityGroupShareItemPopupWindowAdapter(List<ImBean> dList,Activity activity,int globalint) {
      this.dList=dList;
      this.activity=activity;
      this.state=globalint;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.lv_groupshare_item_popupwindow, null);
			viewHolder.ll = (LinearLayout) convertView
					.findViewById(R.id.ll);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.img_head = (ImageView) convertView
					.findViewById(R.id.img_head);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		 dBean= dList.get(position);
		                     
		viewHolder.tv_name.setTag(position + "");
		if ((position + "").equals(viewHolder.tv_name.getTag())) {

			// The group name is set on every bind, so a recycled row never keeps the previous
			// group's name.
			viewHolder.tv_name.setText(dBean.getGroupName());
			// The image URL is the base prefix plus the group's relative path; a null path is
			// appended as the text "null".
			ImageLoader.getInstance().displayImage(
					AbConstant.BASEIMG_URL + dBean.getGroupImgUrl(),
					viewHolder.img_head, mOptions);
		}

		return convertView;
	}

	/**
	 * Filled once per inflated row and stored in the row's tag, so later binds of that view skip
	 * findViewById.
	 */
	public class ViewHolder {

	    LinearLayout ll;
        TextView tv_name;
        ImageView img_head;
	}

}
