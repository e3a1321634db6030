/*
 * Lists the merchants of one yellow-page category with an image, a name, a price, an address and a
 * distance, one YellowPageModels per row. Each row gets its own click listener. The listener sets
 * two static fields of CommunityYellowPageItemFragment and then opens
 * CommunityYellowPageTypeViewActivity with the merchant's id and name.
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
import com.renrano.communityuser.bean.YellowPageModels;
import com.renrano.communityuser.fragment.CommunityYellowPageItemFragment;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityYellowPageTypeViewActivity;

import java.util.List;

/**
 * 周边服务分类页的商家列表：图片、名称、价格、地址、距离；点一行打开商家详情。
 */
public class CommunityYellowPageListAdapter extends BaseAdapter {

	/**
	 * Static options shared by all instances, caching merchant images in memory and on disk.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.build();

	/**
	 * The caller's list, read on every bind and every click; getCount treats null as empty.
	 */
	List<YellowPageModels> dList;
	Activity activity;
	YellowPageModels dBean;
	private int state;
	/**
	 * The category this list shows; marked as the one to keep when the detail screen returns.
	 */
	String id;

	public CommunityYellowPageListAdapter(List<YellowPageModels> dList, Activity activity, int state, String id) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
		// Kept only for the click listener, which hands it to the fragment.
		this.id = id;
	}

	@Override
	public int getCount() {
		return dList != null ? dList.size(): 0;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_yellowpage_item, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Overwritten by every getView call, so the listener reads dList by position instead.
		dBean = dList.get(position);
		holder.tv_name.setTag(position + "");
		if ((position + "").equals(holder.tv_name.getTag())) {
			ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl(), holder.iv_img, mOptions);
			holder.tv_name.setText(dBean.getName());
			// The price is shown as given after a yen sign, without number formatting.
			holder.tv_money.setText("¥" + dBean.getPrice());
			holder.tv_address.setText(dBean.getAddress());
			// Distance formatting is delegated to CommunityYellowPageViewListAdapter.distance, so
			// both merchant lists show distance the same way.
			holder.tv_distance.setText(CommunityYellowPageViewListAdapter.distance(dBean.getDistance()));

			// The fragment's own item listener does nothing, so the row opens the merchant itself.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On return the fragment keeps this category's list instead of reloading it.
					CommunityYellowPageItemFragment.nochange = 1;
					// This is the category id from the constructor; the merchant's own id goes in
					// the intent.
					CommunityYellowPageItemFragment.id1 = id;
					Intent intent = new Intent(activity, CommunityYellowPageTypeViewActivity.class);
					// Read by position when clicked, so a recycled row opens the merchant now at
					// this position.
					intent.putExtra("id", dList.get(position).getId());
					intent.putExtra("name", dList.get(position).getName());
					activity.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	public class ViewHolder {
		LinearLayout ll;
		ImageView iv_img;
		TextView tv_name, tv_money, tv_address, tv_distance;
	}
}
