/*
 * Binds the processing history of a property work order to recycled list rows. Each row shows a
 * friendly-formatted creation time, the reply content, and an icon chosen by the replier's user
 * type. Child views are cached in a ViewHolder kept as the row's tag.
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
import com.renrano.communityuser.bean.PropertyRepairBean;
import com.renrano.communityuser.util.AbDateUtil;

import java.util.List;

/**
 * 物业工单处理适配器
 */
public class CommunityPropertyRepairviewListAdapter extends BaseAdapter {
	List<PropertyRepairBean> dList;
	Activity activity;
	private int state;
	/**
	 * Item of the row being bound, overwritten on each getView call.
	 */
	PropertyRepairBean dBean;
	
	public CommunityPropertyRepairviewListAdapter(List<PropertyRepairBean> mImgList,Activity activity){
		this.dList=mImgList;
		this.activity=activity;
	}
	
	public CommunityPropertyRepairviewListAdapter(List<PropertyRepairBean> mImgList,Activity activity,int state){
		this.dList=mImgList;
		this.activity=activity;
		this.state=state;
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
	
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();

	@Override
	public View getView(final int position, View rowView, final ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and caches views only when no recycled row is supplied.
		if (rowView == null) {
			holder=new ViewHolder();
			rowView = activity.getLayoutInflater().inflate(R.layout.lv_community_propertyrepairview_item, null);
			holder.ll=(LinearLayout)rowView.findViewById(R.id.ll);
			holder.tv_time=(TextView)rowView.findViewById(R.id.tv_time);
			holder.tv_remark=(TextView)rowView.findViewById(R.id.tv_remark);
			holder.img=(ImageView)rowView.findViewById(R.id.img);
			rowView.setTag(holder);
		}else{
			holder=(ViewHolder)rowView.getTag();
		}
		
		dBean=dList.get(position);
		holder.tv_remark.setTag(position+"");
		// A createTime of "-1" marks a placeholder row to hide; any other row is shown.
		if("-1".equals(dBean.getCreateTime())){
			holder.ll.setVisibility(View.GONE);
		}else{
			holder.ll.setVisibility(View.VISIBLE);
		}
		// The tag was set to this position just above, so this block runs on every bind.
		if((holder.tv_remark.getTag()).equals(position+"")){
			// A null createTime shows an empty string instead of being passed to
			// AbDateUtil.friendlyTimeFormat.
			holder.tv_time.setText(dBean.getCreateTime()!=null ? AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()) : "");
			holder.tv_remark.setText(dBean.getContent());
			// A replyUserType of "0" shows img_wo. Any other value, null included, shows img_wu.
			holder.img.setImageDrawable(activity.getResources().getDrawable("0".equals(dBean.getReplyUserType())?R.mipmap.img_wo:R.mipmap.img_wu));
		}
		
		return rowView;
	}
	
	public class ViewHolder {
		LinearLayout ll;
		TextView tv_time,tv_remark;
		ImageView img;
	}
}
