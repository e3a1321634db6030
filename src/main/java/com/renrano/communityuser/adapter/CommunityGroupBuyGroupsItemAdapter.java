/*
 * Gives LimitScrollerView a newly inflated view for each group-buy group, showing the leader's
 * name, the number of members still needed, an avatar, and a countdown ending 24 hours after the
 * group was created. Each timer that is started is recorded in countDownMap so that
 * cancelAllTimers can stop it later. The join button opens CommunityGroupBuyPinOrderActivity with
 * the goods id and the group id when a login token is stored, and opens LoginActivity otherwise.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.GroupBuyGoodsGroupsModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.ui.CommunityGroupBuyPinOrderActivity;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.view.LimitScrollerView;
import com.renrano.communityuser.view.RoundImageView;

import java.util.Date;
import java.util.List;

import org.apache.http.util.TextUtils;

public class CommunityGroupBuyGroupsItemAdapter implements LimitScrollerView.LimitScrollAdapter {

	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.build();

	List<GroupBuyGoodsGroupsModels> dList;
	Activity activity;
	GroupBuyGoodsGroupsModels dBean;
	private int state;
	private int numbers;
	/**
	 * The goods id sent as the "id" extra when joining; it stays null with the two-argument
	 * constructor.
	 */
	String id;
	/**
	 * Maps the hashCode of each time view to its running timer; cancelAllTimers cancels the timers
	 * but does not remove the entries.
	 */
	private SparseArray<CountDownTimer> countDownMap;

	public CommunityGroupBuyGroupsItemAdapter(List<GroupBuyGoodsGroupsModels> dList, Activity activity) {
		super();
		this.dList = dList;
		this.activity = activity;
		countDownMap = new SparseArray<>();
	}

	public CommunityGroupBuyGroupsItemAdapter(List<GroupBuyGoodsGroupsModels> dList, Activity activity, int state, int numbers, String id) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
		this.numbers = numbers;
		this.id = id;
		countDownMap = new SparseArray<>();
	}

	@Override
	public int getCount() {
		// A null list gives zero items.
		return dList != null ? dList.size(): 0;
	}

	@Override
	public View getView(final int position) {
		// Each call builds a new holder and a new view; nothing is recycled.
		final ViewHolder viewHolder = new ViewHolder();
		// 填充基本Item样式
		View convertView = activity.getLayoutInflater().inflate(R.layout.limit_scroller_groupbuy_item, null);
		viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
		viewHolder.tv_number = (TextView)convertView.findViewById(R.id.tv_number);
		viewHolder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
		viewHolder.img_head = (RoundImageView)convertView.findViewById(R.id.img_head);
		viewHolder.btn = (Button)convertView.findViewById(R.id.btn);
		// 关联ViewHolder
		convertView.setTag(viewHolder);
		// 获取改Item位置的填充数据，进行渲染展示
		dBean = dList.get(position);
		viewHolder.tv_name.setTag(position + "");
		if (((position + "").equals(viewHolder.tv_name.getTag()))) {
			viewHolder.tv_name.setText(dBean.getMasterMemberName());
			viewHolder.tv_number.setText(dBean.getMissMemberNum());
			
			// Remaining time is creation time + 86,400,000 ms - now; a group created 2 hours ago
			// gets 79,200,000 ms (22 h), and a null createTime gives a negative value, so no timer
			// starts.
			long timeDelt = (dBean.getCreateTime() != null ? AbDateUtil.getDateByFormat(dBean.getCreateTime(), "yyyy-MM-dd HH:mm:ss").getTime() : 0) + 1000 * 60 * 60 * 24
					- new Date().getTime();
			if (viewHolder.countDownTimer != null) {
				viewHolder.countDownTimer.cancel();
			} 
			if (timeDelt > 0) {
				// Ticks every 100 ms; onTick needs formatSecondsM to return at least four
				// colon-separated fields, or indexing array[3] throws.
				viewHolder.countDownTimer = new CountDownTimer(timeDelt, 100) {
					public void onTick(long millisUntilFinished) {
						String strTime = AbDateUtil.formatSecondsM(millisUntilFinished);
						String[] array = strTime.split(":");
						viewHolder.tv_time.setText("剩余" + array[0] + ":" + array[1] + ":" + array[2] + ":" + array[3]);
					}

					public void onFinish() {
						viewHolder.tv_time.setText("剩余00:00:00:00");
					}
				}.start();
				// A second view with the same hashCode would replace the stored timer, and
				// cancelAllTimers could then no longer reach the first one.
				countDownMap.put(viewHolder.tv_time.hashCode(), viewHolder.countDownTimer);
			} else {
				// Expired groups, or groups with no creation time, show zeros and start no timer.
				viewHolder.tv_time.setText("剩余00:00:00:00");
			}
			
			ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getMasterMemberImgUrl(), viewHolder.img_head, mOptions);
			
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A missing or empty token counts as logged out and sends the user to the
					// login screen.
					if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
						
						Intent intent = new Intent(activity, CommunityGroupBuyPinOrderActivity.class);
						intent.putExtra("id", id);
						// The group id is read from dList when the click happens, not when the
						// view is bound.
						intent.putExtra("groupId", dList.get(position).getId());
						activity.startActivity(intent);
					} else {
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
				}
			});
			
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_name, tv_number, tv_time;
		RoundImageView img_head;
		Button btn;
		CountDownTimer countDownTimer; // 用来倒计时
	}

	/**
	 * Call this when the host is torn down so running timers stop updating views. It does nothing
	 * if no timer has been started.
	 */
	public void cancelAllTimers() {
		if (countDownMap == null) {
			return;
		}
		Log.e("TAG", "size :  " + countDownMap.size());
		// The size is read once, and each entry is reached through keyAt so the loop visits every
		// stored key.
		int size = countDownMap.size();

		for (int i = 0; i < size; i++) {
			CountDownTimer timer = countDownMap.get(countDownMap.keyAt(i));
			if (timer != null) {
				// Cancelling a timer that has already finished or been cancelled has no further
				// effect, so calling this twice is harmless.
				timer.cancel();
			}
		}
	}
}
