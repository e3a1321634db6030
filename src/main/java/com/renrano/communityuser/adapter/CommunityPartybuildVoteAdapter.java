/*
 * Binds party-building vote items to recycled list rows, keeping each row's child views in a
 * ViewHolder stored as the row's tag. getView fills the title, a cover image loaded through the
 * shared Universal Image Loader instance, the voting deadline, and a status icon chosen from the
 * item's activity status. Row reuse means each bind must set every visibility it depends on, which
 * is why both branches of each check set one.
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
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

/**
 * 社区党建投票适配器
 */
public class CommunityPartybuildVoteAdapter extends BaseAdapter {
	/**
	 * Items shown by the adapter. A null list gives zero rows, but getItem and getView read it
	 * directly.
	 */
	List<PartyBuildModels> dList;
	Activity activity;
	private int state;
	/**
	 * Item of the row being bound. Each getView call overwrites it, so it is shared across all
	 * rows.
	 */
	PartyBuildModels dBean;
	
	public CommunityPartybuildVoteAdapter(List<PartyBuildModels> mImgList,Activity activity){
		this.dList=mImgList;
		this.activity=activity;
	}
	
	public CommunityPartybuildVoteAdapter(List<PartyBuildModels> mImgList,Activity activity,int state){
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
	
	/**
	 * Shared by every instance, so images are cached in memory and on disk and rows scrolled back
	 * into view can reuse them.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();

	@Override
	public View getView(final int position, View rowView, final ViewGroup parent) {
		final ViewHolder holder;
		// A null rowView means no recycled row is available, so a new row is inflated and its
		// views are looked up once. A recycled row reuses the holder from its tag.
		if (rowView == null) {
			holder=new ViewHolder();
			rowView = activity.getLayoutInflater().inflate(R.layout.lv_community_activity_item, null);
			holder.ll=(LinearLayout)rowView.findViewById(R.id.ll);
			holder.layout=(RCRelativeLayout)rowView.findViewById(R.id.rc_layout);
			holder.tv_title=(TextView)rowView.findViewById(R.id.tv_title);
			holder.tv_time=(TextView)rowView.findViewById(R.id.tv_time);
			holder.v=(View)rowView.findViewById(R.id.v);
			holder.img=(ImageView)rowView.findViewById(R.id.img);
			holder.img_type=(ImageView)rowView.findViewById(R.id.img_type);
			rowView.setTag(holder);
		}else{
			holder=(ViewHolder)rowView.getTag();
		}
		
		// A row whose id is "-1" hides the container, and every other row shows it. A null id
		// throws here.
		dBean=dList.get(position);
		if(dBean.getId().equals("-1")){
			holder.ll.setVisibility(View.GONE);
		}else{
			holder.ll.setVisibility(View.VISIBLE);
		}
		// The tag is set to this position just before the check, so the block below runs on every
		// bind.
		holder.tv_title.setTag(position+"");
		if((holder.tv_title.getTag()).equals(position+"")){
			holder.layout.setRadius(20);
			holder.tv_title.setText(dBean.getTitle());//域名服务器地址+活动图片地址
			// The URL is the image base URL joined directly to the item's relative image path.
			ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL+dBean.getImgUrl(), holder.img, mOptions);
			holder.tv_time.setText("投票截止："+dBean.getStopTime());
			holder.img_type.setVisibility(state==1?View.GONE:View.VISIBLE);
			// Status "0" picks icon_vote_1, "1" picks icon_vote_2, and any other value, null
			// included, picks icon_vote_3.
			holder.img_type.setImageDrawable(activity.getResources().getDrawable("0".equals(dBean.getActivityStatus())?R.mipmap.icon_vote_1:("1".equals(dBean.getActivityStatus())?R.mipmap.icon_vote_2:R.mipmap.icon_vote_3)));
			
			// Status "1" hides both the icon and the v view, replacing the visibility set from
			// state above. Any other status shows both.
			if("1".equals(dBean.getActivityStatus())){
				holder.img_type.setVisibility(View.GONE);
				holder.v.setVisibility(View.GONE);
			}else{
				holder.img_type.setVisibility(View.VISIBLE);
				holder.v.setVisibility(View.VISIBLE);
			}
		}
		
		return rowView;
	}
	
	public class ViewHolder {
		LinearLayout ll;
		ImageView img_type;
		RCRelativeLayout layout;
    	TextView tv_title,tv_time;
    	ImageView img;
    	View v;
    	
	}
}
