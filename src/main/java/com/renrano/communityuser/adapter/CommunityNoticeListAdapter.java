/*
 * Binds NoticeModels into rows of lv_community_notice_item, showing the title, the raw createTime
 * text and the content; the marker view v is visible only while readStatus is "0". A tap on the ll
 * or rl area opens CommunityNoticeViewActivity with the notice id and state as a "type" string
 * extra when a token is stored, and opens LoginActivity otherwise. Only the ll tap also marks the
 * item read in dList and refreshes the list.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.NoticeModels;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.ui.CommunityNoticeViewActivity;

import java.util.List;

import org.apache.http.util.TextUtils;

public class CommunityNoticeListAdapter extends BaseAdapter {

	List<NoticeModels> dList;
	Activity activity;
	NoticeModels dBean;
	/**
	 * Sent to the detail screen as the "type" extra; the two-argument constructor leaves it at 0.
	 */
	private int state;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	
	public CommunityNoticeListAdapter(List<NoticeModels> dList,
			 Activity activity) {
		super();
		this.dList = dList;
		this.activity = activity;
	}

	
	
	public CommunityNoticeListAdapter(List<NoticeModels> dList,
									   Activity activity,int state) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}
	
	@Override
	public int getCount() {
		return dList != null ? dList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only for a newly inflated row; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_notice_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.v = convertView.findViewById(R.id.v);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 赋值
		dBean = dList.get(position);
		
		holder.ll.setTag("" + position);

		if (("" + position).equals(holder.ll.getTag())) {
			holder.tv_title.setText(dBean.getTitle());
			holder.tv_time.setText(dBean.getCreateTime());
			holder.tv_content.setText(dBean.getContent());

			// Any readStatus other than "0", including null, hides the unread marker.
			if("0".equals(dBean.getReadStatus())){
				holder.v.setVisibility(View.VISIBLE);
			}else{
				holder.v.setVisibility(View.GONE);
			}
		}
		
		holder.ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the item read and calls notifyDataSetChanged before starting the activity,
				// so the marker is already gone when the list shows again; without a token nothing
				// is changed.
				if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
					dList.get(position).setReadStatus("1");
					notifyDataSetChanged();
					Intent intent = new Intent(activity, CommunityNoticeViewActivity.class);
					intent.putExtra("id", dList.get(position).getId());
					intent.putExtra("type", "" + state);
					activity.startActivity(intent);
				} else {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});
		
		// Same navigation as the ll tap, but readStatus is left unchanged, so the unread marker
		// stays.
		holder.rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){
					Intent intent = new Intent(activity, CommunityNoticeViewActivity.class);
					intent.putExtra("id", dList.get(position).getId());
					intent.putExtra("type", "" + state);
					activity.startActivity(intent);
				} else {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Per-row cache of child views, kept in the row's tag.
	 */
	public class ViewHolder {
		LinearLayout ll;
		RelativeLayout rl;
		TextView tv_title,tv_time,tv_content;
		View v;
	}
}
