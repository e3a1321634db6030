/*
 * Binds property-repair declaration records to recycled list rows showing the name, creation time,
 * note, and media chosen by content type: one image, a grid of up to three images, or a video with
 * a frame thumbnail. Image paths arrive as one comma-separated string, and each path loses the
 * eight characters before its extension and gains the image base URL. Tapping an image calls
 * showPopueWindowImg, inherited from CMBaseAdapter, with the image list and the tapped index.
 * Tapping the row opens CommunityPropertyRepairViewActivity with the record's id.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.CMBaseAdapter;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.PropertyRepairBean;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.ui.CommunityPropertyRepairViewActivity;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.RCRelativeLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区申报记录适配器
 */
public class CommunityPropertyRepairListsAdapter extends CMBaseAdapter {
	List<PropertyRepairBean> dList;
	Activity activity;
	private int state;
	/**
	 * Item of the row being bound, overwritten by each getView call.
	 */
	PropertyRepairBean dBean;
	
	public CommunityPropertyRepairListsAdapter(List<PropertyRepairBean> mImgList,Activity activity){
		this.dList=mImgList;
		this.activity=activity;
	}
	
	public CommunityPropertyRepairListsAdapter(List<PropertyRepairBean> mImgList,Activity activity,int state){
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
		// With no recycled row, a new one is inflated and its views are cached in a holder set as
		// its tag.
		if (rowView == null) {
			holder=new ViewHolder();
			rowView = activity.getLayoutInflater().inflate(R.layout.lv_community_propertyrepair_item, null);
			holder.ll=(LinearLayout)rowView.findViewById(R.id.ll);
			holder.tv_title=(TextView)rowView.findViewById(R.id.tv_title);
			holder.tv_time=(TextView)rowView.findViewById(R.id.tv_time);
			holder.tv_content=(TextView)rowView.findViewById(R.id.tv_content);
			holder.gv_img=(AppGridView)rowView.findViewById(R.id.gv_img);
			holder.jcVideoPlayer = (JCVideoPlayerStandard) rowView.findViewById(R.id.videoplayer);
			holder.layout=(RCRelativeLayout)rowView.findViewById(R.id.rc_layout);
			holder.ivImg=(ImageView)rowView.findViewById(R.id.iv_img);
			rowView.setTag(holder);
		}else{
			holder=(ViewHolder)rowView.getTag();
		}
		
		dBean=dList.get(position);
		holder.tv_title.setTag(position+"");
		// The "-1" id hides the row container, and any other id shows it again on reuse.
		if("-1".equals(dBean.getPropertyRepairId())){
			holder.ll.setVisibility(View.GONE);
		}else{
			holder.ll.setVisibility(View.VISIBLE);
		}
		if((holder.tv_title.getTag()).equals(position+"")){
			holder.tv_title.setText(dBean.getPropertyName());
			holder.tv_time.setText("申报时间："+dBean.getCreateTime());
			holder.tv_content.setText("备注："+dBean.getContent());
			
			// Content type "0" means images. All three media views are hidden first, and then the
			// branch below shows the one that fits the number of paths.
			if("0".equals(dBean.getContentType())){
				holder.jcVideoPlayer.setVisibility(View.GONE); 
				holder.layout.setVisibility(View.GONE);
				holder.gv_img.setVisibility(View.GONE);
				
				// A string without commas, even an empty one, splits into one element and takes
				// the single-image branch. A null imgUrl throws here.
				String[] strs=dBean.getImgUrl().split(",");
				if(strs!=null && strs.length==1){
					final List<ImgBean> mImgList1=new ArrayList<ImgBean>();
					holder.layout.setVisibility(View.VISIBLE);
					holder.gv_img.setVisibility(View.GONE);
					ImgBean bean1;
					bean1=new ImgBean(); 
					bean1.setFlag(false);//域名服务器地址+图片路径
					// Only a dot after the first character counts. Without one, mImgList1 stays
					// empty and no image request is made.
					if(dBean.getImgUrl().lastIndexOf(".")>0){
						String str1=dBean.getImgUrl().substring(dBean.getImgUrl().lastIndexOf("."));
						// The end index is the dot index minus 8. For example, "a/pic12345678.jpg"
						// has its dot at 13, keeps "a/pic", and becomes "a/pic.jpg". A dot fewer
						// than eight characters in makes the end negative and throws.
						String str2=dBean.getImgUrl().substring(0,dBean.getImgUrl().lastIndexOf(".")-8);
						String str=str2+str1;
						bean1.setPath(AbConstant.BASEIMG_URL+str);
						mImgList1.add(bean1);
						ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL+str, holder.ivImg, mOptions);
					}
					// Opens the popup at index 0 over the one-item list. Setting the listener
					// replaces any listener left on a recycled row.
					holder.ivImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPopueWindowImg(activity, 0, mImgList1);
						}
					});
					holder.layout.setRadius(20);
				}else if(strs!=null){
					final List<ImgBean> mImgList=new ArrayList<ImgBean>();
					holder.layout.setVisibility(View.GONE);
					holder.gv_img.setVisibility(View.VISIBLE);
					ImgBean bean;
					// Only the first three paths (i = 0, 1, 2) go into the grid, so "a,b,c,d"
					// shows a, b and c.
					for(int i=0;i<strs.length && i<=2;i++){
						bean=new ImgBean(); 
						bean.setFlag(false);//域名服务器地址+图片路径
						// A path with no dot still adds an ImgBean, but with no path set.
						if(strs[i].lastIndexOf(".")>-1){
							String str1=strs[i].substring(strs[i].lastIndexOf("."));
							String str2=strs[i].substring(0,strs[i].lastIndexOf(".")-8);
							String str=str2+str1;
							bean.setPath(AbConstant.BASEIMG_URL+str);
						}
						mImgList.add(bean);
					}
					// A new ImgCircleGridviewAdapter is built on every bind, so a recycled grid
					// shows this row's paths.
					holder.gv_img.setAdapter(new ImgCircleGridviewAdapter(mImgList, activity,1));
					holder.gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
						@Override  
						public void onItemClick(AdapterView<?> parent, View view,  
								int position, long id) {  
							// Here position is the grid cell index, which shadows the row
							// position.
							showPopueWindowImg(activity, position, mImgList);
						}  
					});
				}
			}else if("1".equals(dBean.getContentType())){
				holder.layout.setVisibility(View.GONE);
				holder.gv_img.setVisibility(View.GONE);
				holder.jcVideoPlayer.setVisibility(View.VISIBLE); 
				// Content type "1" plays the video from the base URL. Glide's frame() takes
				// microseconds, so the thumbnail is the frame at one second.
				holder.jcVideoPlayer.setUp(AbConstant.BASEIMG_URL+dBean.getVideoUrl(),JCVideoPlayerStandard.SCREEN_LAYOUT_LIST,"");
				Glide.with(activity)
						.setDefaultRequestOptions(
								new RequestOptions()
										.frame(1000000)
										.centerCrop()
						)
						.load(AbConstant.BASEIMG_URL+dBean.getVideoUrl())
						.into(holder.jcVideoPlayer.thumbImageView);
			}else if("2".equals(dBean.getContentType())){
				// Content type "2" hides all media. Any other type changes no media visibility.
				holder.layout.setVisibility(View.GONE);
				holder.gv_img.setVisibility(View.GONE);
				holder.jcVideoPlayer.setVisibility(View.GONE); 
			}
			
			holder.ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(activity, CommunityPropertyRepairViewActivity.class);
					// The id is read from dList at click time, at the row position captured when
					// this listener was set.
					intent.putExtra("propertyRepairId", dList.get(position).getPropertyRepairId());
					activity.startActivity(intent);
				}
			});
			
		}
		
		return rowView;
	}
	
	public class ViewHolder {
		LinearLayout ll;
		TextView tv_title,tv_time,tv_content;//报修标题，时间，描述
    	AppGridView gv_img;//图片
    	JCVideoPlayerStandard jcVideoPlayer;//视频
    	RCRelativeLayout layout;
		ImageView ivImg;
	}
}
