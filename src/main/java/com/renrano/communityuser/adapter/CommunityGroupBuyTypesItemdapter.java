/*
 * Binds group-buy category tiles. Each tile shows a type name and an image, loaded from the image
 * base URL, inside a rounded RCRelativeLayout. Tapping a tile opens
 * CommunityGroupBuyTypesListActivity with that type's typeId. Rows are reused through ViewHolder,
 * and the listener is set again on every bind, so it always refers to the tile's current position.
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
import com.renrano.communityuser.bean.GroupBuyTypeModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityGroupBuyTypesListActivity;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

public class CommunityGroupBuyTypesItemdapter extends BaseAdapter {
	List<GroupBuyTypeModels> dList;
	Activity activity;
	/**
	 * Holds only the item from the most recent bind; the click handler reads dList by position
	 * instead.
	 */
	GroupBuyTypeModels dBean;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
    private int state;
	public CommunityGroupBuyTypesItemdapter(List<GroupBuyTypeModels> dList,
			Activity activity) {
		this.dList = dList;
		this.activity = activity;
	}
	public CommunityGroupBuyTypesItemdapter(List<GroupBuyTypeModels> dList,Activity activity,int globalint) {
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
					R.layout.layout_community_groupbuy_item, null);
			viewHolder.ll = (LinearLayout) convertView
					.findViewById(R.id.ll);
			viewHolder.layout = (RCRelativeLayout) convertView
					.findViewById(R.id.rc_layout);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		 dBean= dList.get(position);
		                     
		viewHolder.tv_title.setTag(position + "");
		if ((position + "").equals(viewHolder.tv_title.getTag())) {

          viewHolder.tv_title.setText(dBean.getTypeName());
          // Set on every bind, so fresh and recycled tiles get the same corner radius.
          viewHolder.layout.setRadius(20);
            // The URL is the base prefix plus the item's relative path; a null path is appended as
            // the text "null".
            ImageLoader.getInstance().displayImage(
                AbConstant.BASEIMG_URL + dBean.getImgUrl(),
                viewHolder.iv_img, mOptions);


            // The listener goes on the whole ll container, so the entire tile responds to a tap.
            viewHolder.ll.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                Intent intent=new Intent(activity,CommunityGroupBuyTypesListActivity.class);
                // typeId is read at click time with the captured position, so dList must keep its
                // order between a bind and the click that follows.
                intent.putExtra("typeId",dList.get(position).getTypeId());
                activity.startActivity(intent);
              }
          });

		}

		return convertView;
	}

	public class ViewHolder {

        RCRelativeLayout layout;
	    LinearLayout ll;
        TextView tv_title;
        ImageView iv_img;
	}

}
