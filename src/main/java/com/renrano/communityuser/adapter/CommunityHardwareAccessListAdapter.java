/*
 * Binds one row per property for hardware access. Each row shows the property name, a nested
 * password list, an ll_no panel when there are no passwords, and an iv_sq button that opens or
 * collapses the nested list. Each bind builds a fresh CommunityHardwareAccessPwdListAdapter for
 * the row's passwords and sets it on the row's AppListView, so the inner list matches the current
 * item. Rows are reused through ViewHolder.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.HardwareAccessModels;
import com.renrano.communityuser.view.AppListView;

import java.util.List;

public class CommunityHardwareAccessListAdapter extends BaseAdapter {
	List<HardwareAccessModels> dList;
	Activity activity;
	HardwareAccessModels dBean;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
    private int state;
    /**
     * Overwritten on every bind with the inner adapter of the row bound most recently; it does not
     * point to any particular row.
     */
    CommunityHardwareAccessPwdListAdapter adapter;
	public CommunityHardwareAccessListAdapter(List<HardwareAccessModels> dList,
			Activity activity) {
		this.dList = dList;
		this.activity = activity;
	}
	public CommunityHardwareAccessListAdapter(List<HardwareAccessModels> dList,Activity activity,int globalint) {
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

    final   ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.lv_community_hardware_access_item, null);

      viewHolder.rl = (RelativeLayout) convertView
					.findViewById(R.id.rl);
      viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
		viewHolder.lv = (AppListView) convertView
					.findViewById(R.id.lv);
			viewHolder.ll_no = (LinearLayout) convertView
					.findViewById(R.id.ll_no);
			viewHolder.iv_sq = (ImageView) convertView
					.findViewById(R.id.iv_sq);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		 dBean= dList.get(position);
		                     
		viewHolder.tv_name.setTag(position + "");
		if ((position + "").equals(viewHolder.tv_name.getTag())) {

      viewHolder.tv_name.setText(dBean.getPropertyName());
      // Passwords are shown only when the list is non-null and non-empty; both null and empty show
      // ll_no instead.
      if(dBean.getPwdList()!=null && dBean.getPwdList().size()>0){

        // The third argument, 0, is passed through unchanged to the inner adapter's constructor.
        adapter=new CommunityHardwareAccessPwdListAdapter(dBean.getPwdList(),activity,0);
        viewHolder.lv.setAdapter(adapter);
        viewHolder.ll_no.setVisibility(View.GONE);
      }else{
          // A recycled row may still hold the previous adapter on lv, so it is cleared here.
          viewHolder.lv.setAdapter(null);
          viewHolder.ll_no.setVisibility(View.VISIBLE);
      }

          final ViewHolder finalViewHolder = viewHolder;
          // toggles the password list open or closed
          viewHolder.iv_sq.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  // The state comes from lv's own visibility, not from a stored flag. Icon
                  // icon_hardware_access3 goes with the open list, and icon_hardware_access5 with
                  // the closed one.
                  if(finalViewHolder.lv.getVisibility()==View.GONE){
                    finalViewHolder.lv.setVisibility(View.VISIBLE);
                      finalViewHolder.iv_sq.setImageResource(R.mipmap.icon_hardware_access3);
                  }else{
                        finalViewHolder.lv.setVisibility(View.GONE);
                      finalViewHolder.iv_sq.setImageResource(R.mipmap.icon_hardware_access5);
                  }
              }
          });

		}

		return convertView;
	}

	/**
	 * Stored in the row's tag, so a recycled row reuses its views and its nested AppListView.
	 */
	public class ViewHolder {

	    RelativeLayout rl;
        TextView tv_name;
        AppListView lv;
        LinearLayout ll_no;
        ImageView iv_sq;
	}

}
