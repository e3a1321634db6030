/*
 * Binds the member seats of a group-buy group. Each row shows a member's name and head image, or a
 * placeholder head when the name is empty, and shows the tv_pingzhu label only for member type
 * "0". Rows are reused through ViewHolder, and each branch sets both the image and the label's
 * visibility, so a recycled row keeps nothing from its previous item. The adapter only displays
 * data and sets no click listeners.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.GroupBuyGoodsGroupsModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.view.RoundImageView;

import java.util.List;

public class CommunityGroupBuyPinItemdapter extends BaseAdapter {
	/**
	 * Seat data. getCount treats null as empty, but getItem and getView index into it directly.
	 */
	List<GroupBuyGoodsGroupsModels> dList;
	Activity activity;
	GroupBuyGoodsGroupsModels dBean;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
    private int state;
	public CommunityGroupBuyPinItemdapter(List<GroupBuyGoodsGroupsModels> dList,
			Activity activity) {
		this.dList = dList;
		this.activity = activity;
	}
	public CommunityGroupBuyPinItemdapter(List<GroupBuyGoodsGroupsModels> dList,Activity activity,int globalint) {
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
					R.layout.lv_community_groupbuy_pinorder_item, null);
			viewHolder.ll = (LinearLayout) convertView
					.findViewById(R.id.ll);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_pingzhu = (TextView) convertView
                .findViewById(R.id.tv_pingzhu);
			viewHolder.iv_img = (RoundImageView) convertView
					.findViewById(R.id.iv_img);
			viewHolder.v = (View) convertView
					.findViewById(R.id.v);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		 // The field keeps only the item bound most recently.
		 dBean= dList.get(position);
		                     
		viewHolder.tv_title.setTag(position + "");
		if ((position + "").equals(viewHolder.tv_title.getTag())) {

          // Only the exact empty string counts as an empty seat. A null name also takes this
          // branch, with an image URL built from getMemberImgUrl.
          if (!"".equals(dBean.getMemberName())) {
            viewHolder.tv_title.setText(dBean.getMemberName());
            ImageLoader.getInstance().displayImage(
                AbConstant.BASEIMG_URL + dBean.getMemberImgUrl(),
                viewHolder.iv_img, mOptions);
            }else{
              // empty seat: show the placeholder head
              ImageLoader.getInstance().displayImage(
                  "", viewHolder.iv_img, mOptions);
              // The empty-URI displayImage call just above replaces any load still pending on this
              // recycled ImageView. This keeps a late image from the row's previous item from
              // overwriting the placeholder.
              viewHolder.iv_img.setImageDrawable(activity.getResources().getDrawable(R.mipmap.img_pin_head));
            }
            // Any value other than "0", including null, hides the label, so a reused row never
            // keeps it by mistake.
            if ("0".equals(dBean.getMemberType())){
              viewHolder.tv_pingzhu.setVisibility(View.VISIBLE);
            }else
              viewHolder.tv_pingzhu.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {

	    LinearLayout ll;
        TextView tv_title;
        TextView tv_pingzhu;
        RoundImageView iv_img;
        View v;
	}

}
