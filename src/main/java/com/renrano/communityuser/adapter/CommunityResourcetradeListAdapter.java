/*
 * Binds resource-exchange items to recycled list rows, where each row holds a grid that renders
 * its one item through CommunityResourcetradeListItemAdapter. Child views are cached in a
 * ViewHolder kept as the row's tag. getView decides the container's visibility from the item id
 * and then rebuilds the grid's adapter.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ResourcetradeBean;
import com.renrano.communityuser.view.AppGridView;

import java.util.Collections;
import java.util.List;

/**
 * 社区资源交换适配器
 */
public class CommunityResourcetradeListAdapter extends BaseAdapter {
	/**
	 * Items shown by the adapter. A null list gives zero rows, but getItem and getView read it
	 * directly.
	 */
	List<ResourcetradeBean> dList;
	Activity activity;
	private int state;
	/**
	 * Item of the row being bound, overwritten on each getView call.
	 */
	ResourcetradeBean dBean;
	
	public CommunityResourcetradeListAdapter(List<ResourcetradeBean> mImgList,Activity activity){
		this.dList=mImgList;
		this.activity=activity;
	}
	
	public CommunityResourcetradeListAdapter(List<ResourcetradeBean> mImgList,Activity activity,int state){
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
		// A row is inflated only when none is recycled, and its views are cached in the holder set
		// as its tag.
		if (rowView == null) {
			holder=new ViewHolder();
			rowView = activity.getLayoutInflater().inflate(R.layout.lv_community_resourcetrade_item, null);
			holder.ll=(LinearLayout)rowView.findViewById(R.id.ll);
			holder.gv_img=(AppGridView)rowView.findViewById(R.id.gv_img);
			rowView.setTag(holder);
		}else{
			holder=(ViewHolder)rowView.getTag();
		}
		
		dBean=dList.get(position);
		// Only the "-1" id hides the container; every other item shows it again.
		if("-1".equals(dBean.getResourceTradeId())){
			holder.ll.setVisibility(View.GONE);
		}else{
			holder.ll.setVisibility(View.VISIBLE);
		}
		holder.gv_img.setTag(position+"");
		if((holder.gv_img.getTag()).equals(position+"")){
			// Every row gets an adapter over its own item only, and a new
			// adapter is built on every bind. The tag check above always passes.
			holder.gv_img.setAdapter(new CommunityResourcetradeListItemAdapter(Collections.singletonList(dBean), activity,1,0,""));
		}
		
		return rowView;
	}
	
	/**
	 * Holds the container and grid so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		LinearLayout ll;
    	AppGridView gv_img;
	}
}
