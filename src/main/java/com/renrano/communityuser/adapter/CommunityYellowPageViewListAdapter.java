/*
 * Binds a list of merchant records to rows of an Android list, inflating one row per new view and
 * reusing recycled rows through a holder stored as the row's tag. Each bind loads the merchant
 * image from the base image address plus the record's image path, then fills name, price with a
 * yuan sign, address, and a distance label built by distance().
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.YellowPageModels;
import com.renrano.communityuser.global.AbConstant;

import java.util.List;

/**
 * 周边服务某一分类的商家列表：图片、名称、价格、地址、距离。点行由所在界面处理。
 */
public class CommunityYellowPageViewListAdapter extends BaseAdapter {

	/**
	 * Shared by every instance, so images are cached in memory and on disk and scrolling back to a
	 * row does not fetch its image again.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.build();

	List<YellowPageModels> dList;
	Activity activity;
	YellowPageModels dBean;
	private int state;

	public CommunityYellowPageViewListAdapter(List<YellowPageModels> dList, Activity activity, int state) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list never asks getView or getItem for a row.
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
		// Views are looked up once per inflated row; recycled rows take the holder back from their
		// tag.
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

		dBean = dList.get(position);
		holder.tv_name.setTag(position + "");
		if ((position + "").equals(holder.tv_name.getTag())) {
			ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl(), holder.iv_img, mOptions);
			holder.tv_name.setText(dBean.getName());
			holder.tv_money.setText("¥" + dBean.getPrice());
			holder.tv_address.setText(dBean.getAddress());
			holder.tv_distance.setText(distance(dBean.getDistance()));
		}
		return convertView;
	}

	/**
	 * "距您x.xxkm", the distance cut to at most two decimals as on the merchant screen.
	 */
	static String distance(String distance) {
		// A missing distance shows as zero instead of failing.
		if (distance == null) {
			return "距您0km";
		}
		// Cuts rather than rounds to two decimals. For "3.14159" the dot is at 1 and 1 + 3 = 4 <
		// 7, so it becomes "3.14". "2.5" and "12" stay as they are.
		if (distance.contains(".") && distance.indexOf(".") + 3 < distance.length()) {
			distance = distance.substring(0, distance.indexOf(".") + 3);
		}
		return "距您" + distance + "km";
	}

	public class ViewHolder {
		LinearLayout ll;
		ImageView iv_img;
		TextView tv_name, tv_money, tv_address, tv_distance;
	}
}
