/*
 * Binds group-buy group rows in a popup list. Each row shows the group leader's name, head image,
 * missing-member count and a live countdown until the group closes, plus a button that opens the
 * pin-order screen, or the login screen when no one is logged in. getView reuses rows through
 * ViewHolder, and each row owns one CountDownTimer that is cancelled before the row is rebound.
 * Every started timer is also stored in countDownMap, keyed by the row's time view, so the owner
 * can stop them all with cancelAllTimers, for example when the popup closes.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.renrano.communityuser.view.RoundImageView;

import java.util.Date;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 拼团
 */
public class CommunityGroupBuyGroupsItemPopupWindowAdapter extends BaseAdapter {
	/**
	 * Row data in display order. getItem and the click handler both index into it by position, so
	 * it must keep the same order as the list.
	 */
	List<GroupBuyGoodsGroupsModels> dList;
	Activity activity;
	/**
	 * Holds only the item from the most recent getView call, because every later bind overwrites
	 * it; the click handler reads dList by position instead.
	 */
	GroupBuyGoodsGroupsModels dBean;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
    private int state,numbers;
    String id;
    private String endtime;

    /**
     * Maps the hash code of a row's tv_time view to the timer now driving it. A recycled row keeps
     * its tv_time, so put replaces that row's entry rather than adding one, and the map stays no
     * larger than the number of row views.
     */
    private SparseArray<CountDownTimer> countDownMap;


	public CommunityGroupBuyGroupsItemPopupWindowAdapter(
			List<GroupBuyGoodsGroupsModels> dList, Activity activity) {
		this.dList = dList;
		this.activity = activity;
		countDownMap = new SparseArray<>();
	}

	  /**
	   * Both constructors create countDownMap, so cancelAllTimers can stop every row timer.
	   */
	  public CommunityGroupBuyGroupsItemPopupWindowAdapter(List<GroupBuyGoodsGroupsModels> dList,Activity activity,int globalint,int numbers,String id) {
	      this.dList=dList;
	      this.activity=activity;
	      this.state=globalint;
	      this.numbers=numbers;
          // Goods id sent as the "id" extra when a group is joined; only this constructor sets it.
          this.id = id;
	      countDownMap =new SparseArray<>();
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
					R.layout.lv_groupbuy_item_popupwindow, null);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);

			viewHolder.img_head = (RoundImageView) convertView
					.findViewById(R.id.img_head);
			viewHolder.btn = (Button) convertView
					.findViewById(R.id.btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		 dBean= dList.get(position);
		                     
		viewHolder.tv_name.setTag(position + "");
		if ((position + "").equals(viewHolder.tv_name.getTag())) {

			viewHolder.tv_name.setText(dBean.getMasterMemberName());
			viewHolder.tv_number.setText(dBean.getMissMemberNum());
			// A null create time leaves createTime at 0, so the countdown below comes out negative
			// and the row shows all zeros.
			long createTime = 0;
            long countdown;
            if (dBean.getCreateTime() != null)
                createTime = AbDateUtil.getDateByFormat(dBean.getCreateTime(), "yyyy-MM-dd HH:mm:ss").getTime();
			final ViewHolder finalViewHolder = viewHolder;
            // a group stays open for 24 hours after creation
            countdown = createTime + 60 * 60 * 24 * 1000 - new Date().getTime();
			// The holder's timer belongs to whatever item this recycled row showed before;
			// cancelling it stops that item's ticks from writing into this row's tv_time.
			if (viewHolder.countDownTimer != null){
                viewHolder.countDownTimer.cancel();
            }
			// Example: created at 10:00:00 and now 22:00:00 gives 86,400,000 − 43,200,000 =
			// 43,200,000 ms, so a 12-hour timer starts. Past 24 hours the value is zero or
			// negative, and the else branch prints zeros without starting a timer.
			if (countdown >0) {

                // Ticks every 100 ms. The callbacks write through finalViewHolder, the holder of
                // the row being bound.
                viewHolder.countDownTimer = new CountDownTimer(countdown, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String endTime = AbDateUtil.formatSecondsM(millisUntilFinished);
                        // Expects formatSecondsM to return at least four colon-separated fields,
                        // which are copied into the label in order.
                        String[] time = endTime.split(":");
                        finalViewHolder.tv_time.setText("剩余" + time[0] + ":" + time[1] + ":"
                                + time[2] + ":" + time[3]);
                    }
                    @Override
                    public void onFinish() {
                        finalViewHolder.tv_time.setText("剩余00:00:00:00");
                    }
                }.start();
                countDownMap.put(viewHolder.tv_time.hashCode(),viewHolder.countDownTimer);
            }else
                viewHolder.tv_time.setText("剩余00:00:00:00");
            ImageLoader.getInstance().displayImage(
					AbConstant.BASEIMG_URL + dBean.getMasterMemberImgUrl(),
					viewHolder.img_head, mOptions);
			 // A non-empty "token" in preferences counts as logged in. The listener is replaced on
			 // every bind, so it captures the row's current position.
			 viewHolder.btn.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))){//判断是否登录
                      Intent intent=new Intent(activity, CommunityGroupBuyPinOrderActivity.class);
                      intent.putExtra("id",id);
                      // Read from dList at click time with the captured position, not from the
                      // shared dBean field.
                      intent.putExtra("groupId",dList.get(position).getId());
                      activity.startActivity(intent);
                  }else{
                  	activity.startActivity(new Intent(activity, LoginActivity.class));
				  }

              }
          });

		}

		return convertView;
	}

    public class ViewHolder {

	    TextView tv_name;
        TextView tv_number;
        TextView tv_time;
        CountDownTimer countDownTimer;
        RoundImageView img_head;
        Button btn;
	}

	/**
	 * Cancels every stored timer but leaves it in the map. It returns early if the map was never
	 * created.
	 */
	public void cancelAllTimers(){
        if (countDownMap==null){
            return;
        }
        Log.e("TAG","size :  "+countDownMap.size());
        int len=countDownMap.size();
        for(int i=0;i<len;i++)
        {
            // Entries are read through keyAt because the keys are view hash codes, not the indexes
            // 0 to size-1.
            Object obj = countDownMap.get(countDownMap.keyAt(i));
            if (obj == null)
                continue;
            CountDownTimer cTimer = (CountDownTimer)obj;
            cTimer.cancel();
        }
    }
}
