/*
 * Binds CityModels to list cells that each hold a single text view. The state chosen at
 * construction decides which field is shown and how the cell background is drawn. In states 0 and
 * 2, the item whose id equals the one given to setId gets the highlighted background and every
 * other item gets the plain one. Cells are reused through a ViewHolder kept in the view's tag.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.CityModels;

import java.util.List;

public class CommunityCityAdapter extends BaseAdapter {

	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.build();

	List<CityModels> dList;
	Activity activity;
	CityModels dBean;
	private int state;
	/**
	 * The selected item's id; while it is null, no row is highlighted.
	 */
	String id;
	public CommunityCityAdapter(List<CityModels> dList, Activity activity) {
		super();
		this.dList = dList;
		this.activity = activity;
	}

	public CommunityCityAdapter(List<CityModels> dList, Activity activity, int state) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return dList != null ? dList.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return dList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the item's own id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_city_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		dBean = dList.get(position);
		
		holder.tv_name.setTag(position + "");
		if (((position + "").equals(holder.tv_name.getTag()))) {
			// States 0 and 2 show the name with selection highlighting, 1 and 4 show the name on
			// white, and 3 shows getPropertyName on white; any other state sets nothing, so a
			// recycled cell keeps its old text.
			if (state == 0) {
				holder.tv_name.setText(dBean.getName());
				// Testing id for null first means a null dBean id only makes equals return false.
				if (id != null && id.equals(dBean.getId())) {
					Drawable drawe = activity.getResources().getDrawable(R.drawable.bg_city_00bb2c);
					holder.tv_name.setBackground(drawe);
				} else {
					Drawable drawe = activity.getResources().getDrawable(R.drawable.bg_city_f5f7f9);
					holder.tv_name.setBackground(drawe);
				}
			} else if (state == 1) {
				holder.tv_name.setText(dBean.getName());
				// The white colour replaces any highlight drawable that a recycled cell may have
				// had.
				holder.tv_name.setBackgroundColor(activity.getResources().getColor(R.color.white));
			} else if (state == 2) {
				holder.tv_name.setText(dBean.getName());
				if (id != null && id.equals(dBean.getId())) {
					Drawable drawe = activity.getResources().getDrawable(R.drawable.bg_city_00bb2c);
					holder.tv_name.setBackground(drawe);
				} else {
					Drawable drawe = activity.getResources().getDrawable(R.drawable.bg_city_f5f7f9);
					holder.tv_name.setBackground(drawe);
				}
			} else if (state == 3) {
				holder.tv_name.setText(dBean.getPropertyName());
				holder.tv_name.setBackgroundColor(activity.getResources().getColor(R.color.white));
			} else if (state == 4) {
				holder.tv_name.setText(dBean.getName());
				holder.tv_name.setBackgroundColor(activity.getResources().getColor(R.color.white));
			}
			
		}

		return convertView;
	}

	/**
	 * Rows already on screen keep their backgrounds until getView binds them again, for example
	 * after notifyDataSetChanged.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public class ViewHolder {
		TextView tv_name;
	}
}
