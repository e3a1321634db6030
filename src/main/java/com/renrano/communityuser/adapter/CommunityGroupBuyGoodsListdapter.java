/*
 * Binds GroupBuyGoodsModels to grid cells showing the name, the group price, a struck-through
 * original price, the goods image, the group size and the number already bought. Tapping the cell
 * or its button opens CommunityGroupBuyViewActivity with the item's id. Cells are reused through a
 * ViewHolder kept in the view's tag. The image is sized as a square computed from the screen
 * width.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityGroupBuyViewActivity;

import java.util.List;

public class CommunityGroupBuyGoodsListdapter extends BaseAdapter {

	/**
	 * Shared by all instances, and caches images in memory and on disk.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.build();

	List<GroupBuyGoodsModels> dList;
	Activity activity;
	/**
	 * Holds the item currently being bound and is overwritten on each getView call.
	 */
	GroupBuyGoodsModels dBean;
	private int state;

	public CommunityGroupBuyGoodsListdapter(List<GroupBuyGoodsModels> dList, Activity activity) {
		super();
		this.dList = dList;
		this.activity = activity;
	}

	public CommunityGroupBuyGoodsListdapter(List<GroupBuyGoodsModels> dList, Activity activity, int state) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return dList != null ? dList.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return dList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it tracks order rather than the goods item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New cells are inflated and their views looked up once; recycled cells reuse the cached
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.gv_community_groupbuy_goods_item, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_dmoney = (TextView) convertView.findViewById(R.id.tv_dmoney);
			holder.tv_number_people = (TextView) convertView.findViewById(R.id.tv_number_people);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.btn = (Button) convertView.findViewById(R.id.btn);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		dBean = dList.get(position);
		
		// Hides the cell for placeholder id "-1" and shows it for every other item, so a recycled
		// cell is visible again for real goods.
		if ("-1".equals(dBean.getId())) {
			holder.ll.setVisibility(View.GONE);
		} else {
			holder.ll.setVisibility(View.VISIBLE);
		}
		
		// The tag is set to the same string that is compared on the next line, so binding always
		// runs.
		holder.tv_title.setTag(position + "");
		if (((position + "").equals(holder.tv_title.getTag()))) {
			holder.tv_title.setText(dBean.getName());
			holder.tv_money.setText(dBean.getGroupOnPrice());
			holder.tv_dmoney.setText("￥" + dBean.getOriginalPrice());
			// setFlags replaces the whole paint flag set with strike-through alone, so any other
			// flags on that text view's paint are cleared.
			holder.tv_dmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl(), holder.iv_img, mOptions);
			
			
			// The side length is half of what is left after subtracting the x146 dimension from
			// the screen width; for example, (1080 - 146) / 2 = 467 px with integer truncation.
			int height = (activity.getResources().getDisplayMetrics().widthPixels - (int)activity.getResources().getDimension(R.dimen.x146)) / 2;
			ViewGroup.LayoutParams params = holder.iv_img.getLayoutParams();
			// When params already exist, they are changed in place, so the image gets the new
			// square size on its next layout pass.
			if (params == null) {
				params = new ViewGroup.LayoutParams(height, height);
			} else {
				params.width = height;
				params.height = height;
			}
			
			
			// The group-size label and the already-bought count are built by string concatenation
			// from the model's values.
			holder.tv_number_people.setText(dBean.getGroupPeopleNum() + "人团");
			holder.tv_number.setText("已团" + dBean.getAlreadyGroupNum() + "件");
			
			// Listeners are set again on every bind so a recycled cell opens the item at its
			// current position; the id is read from dList when the click happens.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommunityGroupBuyViewActivity.class);
					intent.putExtra("id", dList.get(position).getId());
					activity.startActivity(intent);
				}
			});
			
			// The button starts the same detail screen with the same id extra as a tap on the
			// cell.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommunityGroupBuyViewActivity.class);
					intent.putExtra("id", dList.get(position).getId());
					activity.startActivity(intent);
				}
			});
			
		}

		return convertView;
	}

	public class ViewHolder {
		TextView tv_title, tv_money, tv_dmoney, tv_number_people, tv_number;
		Button btn;
		ImageView iv_img;
		LinearLayout ll;
	}
}
