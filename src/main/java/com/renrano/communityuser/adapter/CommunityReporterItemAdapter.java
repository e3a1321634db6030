/*
 * Binds reporter profiles to recycled list rows showing the name, description, reply ratio as a
 * percentage, a round head image, and a flow of label chips. Child views are cached in a
 * ViewHolder kept as the row's tag. The label flow is rebuilt on each bind, so it is cleared first
 * to stop a recycled row from keeping the previous reporter's labels.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.CMBaseAdapter;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ReporterModels;
import com.renrano.communityuser.view.AutoFlowLayout;
import com.renrano.communityuser.view.RoundImageView;

import java.util.List;

/**
 * 记者列表适配器
 */
public class CommunityReporterItemAdapter extends CMBaseAdapter {
	List<ReporterModels> dList;
	Activity activity;
	private int state;
	/**
	 * Item of the row being bound, overwritten on each getView call.
	 */
	ReporterModels dBean;
	/**
	 * Set only by the four-argument constructor.
	 */
	String id;
	public CommunityReporterItemAdapter(List<ReporterModels> mImgList,Activity activity){
		this.dList=mImgList;
		this.activity=activity;
	}
	
	public CommunityReporterItemAdapter(List<ReporterModels> mImgList,Activity activity,int state,String id){
		this.dList=mImgList;
		this.activity=activity;
		this.state=state;
		this.id=id;
	}
	@Override
	public int getCount() {
		return dList!=null ? dList.size() : 0;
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
	 * Shared across instances, so head images are cached in memory and on disk.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();

	@Override
	public View getView(final int position, View rowView, final ViewGroup parent) {
		final ViewHolder holder;
		if (rowView == null) {
			holder=new ViewHolder();
			rowView = activity.getLayoutInflater().inflate(R.layout.lv_community_reporter_item, null);
			holder.rl=(RelativeLayout)rowView.findViewById(R.id.rl);
			holder.tv_name=(TextView)rowView.findViewById(R.id.tv_name);
			holder.tv_reply_ratio=(TextView)rowView.findViewById(R.id.tv_reply_ratio);
			holder.tv_remark=(TextView)rowView.findViewById(R.id.tv_remark);
			holder.afl_cotent=(AutoFlowLayout)rowView.findViewById(R.id.afl_cotent);
			holder.iv_head=(RoundImageView)rowView.findViewById(R.id.iv_head);
			rowView.setTag(holder);
		}else{
			holder=(ViewHolder)rowView.getTag();
		}
		
		dBean=dList.get(position);
		holder.rl.setTag(position+"");
		// The tag was set to this position just above, so this block runs on every bind.
		if((holder.rl.getTag()).equals(position+"")){
			holder.tv_name.setText(dBean.getReporterName());
			holder.tv_remark.setText(dBean.getUserDes());
			// The ratio is appended with a percent sign, so 85 shows as "85%".
			holder.tv_reply_ratio.setText(dBean.getReplyRatio()+"%");
			// The head image URL is used as given, with no base-URL prefix.
			ImageLoader.getInstance().displayImage(dBean.getHeadImg(), holder.iv_head, mOptions);
			
			holder.mLayoutInflater=LayoutInflater.from(activity);
			// Removes the chips added by the row's previous bind before new ones are added.
			holder.afl_cotent.clearViews();
			// A null or empty label list leaves the flow empty after the clear above.
			if(dBean.getLableList()!=null && dBean.getLableList()!=null && dBean.getLableList().size()>0){
				for(int i=0;i<dBean.getLableList().size();i++){
					// Each label gets its own chip, inflated without a parent, so the chip's root
					// layout attributes from XML are not applied.
					View mview = holder.mLayoutInflater.inflate(R.layout.lv_community_reporterfl_item, null);
					LinearLayout ll = (LinearLayout)mview.findViewById(R.id.ll);
					TextView tv_title = (TextView)mview.findViewById(R.id.tv_title);
					ImageView img = (ImageView)mview.findViewById(R.id.iv_img);
					// The chip's icon is hidden, so only the label text shows.
					img.setVisibility(View.GONE);
					tv_title.setText(dBean.getLableList().get(i));
					holder.afl_cotent.addView(mview);
				}
			}
			
		}
		
		return rowView;
	}
	
	public class ViewHolder {
		RelativeLayout rl;
		TextView tv_name,tv_remark,tv_reply_ratio;
		AutoFlowLayout afl_cotent;
		LayoutInflater mLayoutInflater;
		RoundImageView iv_head;
	}
}
