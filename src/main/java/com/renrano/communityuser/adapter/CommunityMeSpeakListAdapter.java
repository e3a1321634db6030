/*
 * Binds a list of ThingAnswerModels posts into rows of lv_community_speak_item. Each row shows
 * either a single image, a grid of up to three images, a video player or text only, depending on
 * the content type. It also shows either a delete icon (state 0) or a follow icon (any other
 * state). Taps on those icons go through loadData, which runs a LoadData task behind a progress
 * dialog; the task picks its request from the adapter-wide index field, then updates or removes
 * the affected item in dList and refreshes the list. dList is the caller's list reference, so
 * removals here change the caller's list as well.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.CMBaseAdapter;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.ThingAnswerModels;
import com.renrano.communityuser.fragment.SpeakFragment;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.ui.CommunityMeSpeakListActivity;
import com.renrano.communityuser.ui.CommunitySpeakListViewActivity;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.RCRelativeLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunityMeSpeakListAdapter extends CMBaseAdapter {

	List<ThingAnswerModels> dList;
	Activity activity;
	/**
	 * Reassigned to the current row's item on each getView call; the click listeners do not read
	 * it and look items up by position instead.
	 */
	ThingAnswerModels dBean;
	/**
	 * 0 shows the delete icon and hides the follow icon, any other value does the reverse;
	 * OnTaskDone also checks it to decide whether an unfollow removes the row.
	 */
	private int state;
	/**
	 * Shared by all instances; ImageLoader caches images shown with these options in memory and on
	 * disk.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	
	/**
	 * Leaves state at its default of 0, so rows show the delete icon.
	 */
	public CommunityMeSpeakListAdapter(List<ThingAnswerModels> dList,
			 Activity activity) {
		super();
		this.dList = dList;
		this.activity = activity;
	}

	
	
	public CommunityMeSpeakListAdapter(List<ThingAnswerModels> dList,
									   Activity activity,int state) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}
	
	@Override
	public int getCount() {
		return dList != null ? dList.size() : 0;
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
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder from the tag, so the branches below set media visibility explicitly, since a
		// recycled row may still show another item's media.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_speak_item, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tv_comment_more = (TextView) convertView.findViewById(R.id.tv_comment_more);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.iv_gz = (ImageView) convertView.findViewById(R.id.iv_gz);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			holder.gv_img = (AppGridView) convertView.findViewById(R.id.gv_img);
			holder.jcVideoPlayer = (JCVideoPlayerStandard) convertView.findViewById(R.id.videoplayer);
			holder.layout = (RCRelativeLayout) convertView.findViewById(R.id.rc_layout);
			holder.layout2 = (RCRelativeLayout) convertView.findViewById(R.id.rc_layout2);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 赋值
		dBean = dList.get(position);
		
		holder.ll.setTag("" + position);
		// An item whose id is "-1" keeps its row, but the row's contents are hidden.
		if("-1".equals(dBean.getId())){
			holder.ll.setVisibility(View.GONE);
		}else{
			holder.ll.setVisibility(View.VISIBLE);
		}

		if (("" + position).equals(holder.ll.getTag())) {
			
			holder.tv_name.setText(dBean.getMemberName());
			ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getMemberImgUrl(), holder.iv_head, mOptions);
			// manageStatus "1" picks icon_speak2; any other value, including null, picks
			// icon_speak3.
			holder.iv_type.setBackground("1".equals(dBean.getManageStatus()) ? activity.getResources().getDrawable(R.mipmap.icon_speak2):activity.getResources().getDrawable(R.mipmap.icon_speak3));
			holder.tv_time.setText(dBean.getCreateTime()!=null?AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()):"");
			holder.tv_remark.setText(dBean.getContent());
			
			// Content type "0" means imgUrl holds comma-separated image paths; all media views are
			// hidden first, then one layout is shown depending on how many paths there are.
			if ("0".equals(dBean.getContentType())){
				holder.jcVideoPlayer.setVisibility(View.GONE);
				holder.layout.setVisibility(View.GONE);
				holder.layout2.setVisibility(View.GONE);
				holder.gv_img.setVisibility(View.GONE);
				String[] s1 = dBean.getImgUrl().split(",");
				if(s1 !=null){
					// A single path is shown as one rounded image in ivImg, and the popup gets a
					// one-item list.
					if(s1.length == 1){
						List<ImgBean> mImgList1 = new ArrayList<>();
						holder.layout.setVisibility(View.VISIBLE);
						holder.gv_img.setVisibility(View.GONE);
						ImgBean mBean = new ImgBean();
						mBean.setFlag(false);

						// Strip the 8-character suffix before the extension to get the original image
						if (dBean.getImgUrl().lastIndexOf(".") > 0) {
							// For example "up/photo12345678.jpg" gives lastStr ".jpg" and newFile
							// "up/photo", so the image shown is "up/photo.jpg".
							String lastStr = dBean.getImgUrl().substring((dBean
									.getImgUrl().lastIndexOf(".")));
							String newFile = dBean.getImgUrl().substring(0,
									dBean.getImgUrl().lastIndexOf(".") - 8);
							String NewFilePath = newFile + lastStr;
							mBean.setPath(AbConstant.BASEIMG_URL + NewFilePath);

							mImgList1.add(mBean);
							ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + NewFilePath, holder.ivImg, mOptions);
						}

						// The list is captured fresh on each bind, so a recycled row's listener
						// opens the item that row currently shows.
						holder.ivImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showPopueWindowImg(activity, 0, mImgList1);
							}
						});

						holder.layout.setRadius(20);
					}else {
						// Several paths go to the grid; the loop breaks once i reaches 3, so five
						// paths give three ImgBeans, for indices 0, 1 and 2.
						List<ImgBean> mImgList = new ArrayList<>();
						holder.layout.setVisibility(View.GONE);
						holder.gv_img.setVisibility(View.VISIBLE);
						for (int i = 0; i < s1.length; i++) {
							if (i > 2) {
								break;
							}
							ImgBean mBean = new ImgBean();
							mBean.setFlag(false);

							if (s1[i].lastIndexOf(".") > -1) {
								String lastStr = s1[i].substring((s1[i]
										.lastIndexOf(".")));
								String newFile = s1[i].substring(0,
										s1[i].lastIndexOf(".") - 8);
								String NewFilePath = newFile + lastStr;
								mBean.setPath(AbConstant.BASEIMG_URL + NewFilePath);
							}
							// Added even when the path had no dot and so no path was set on the
							// bean.
							mImgList.add(mBean);
						}
						holder.gv_img.setAdapter(new ImgCircleGridviewAdapter(mImgList, activity, 1));
						holder.gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// This position is the tapped grid cell, passed as the popup's
								// starting index; it hides getView's row position.
								showPopueWindowImg(activity, position, mImgList);
							}
						});
					}
				}
			}else if ("1".equals(dBean.getContentType())){
				// Content type "1" is a video: the player gets the full URL, and Glide loads the
				// frame at 1,000,000 microseconds (one second) into the player's thumbnail.
				holder.layout.setVisibility(View.GONE);
				holder.layout2.setVisibility(View.VISIBLE);
				holder.layout2.setRadius(20);
				holder.gv_img.setVisibility(View.GONE);
				holder.jcVideoPlayer.setVisibility(View.VISIBLE);
				holder.jcVideoPlayer.setUp(AbConstant.BASEIMG_URL+dBean.getVideoUrl()
						,1,"");
				Glide.with(activity).setDefaultRequestOptions(
						new RequestOptions()
						.frame(1000000)
						.centerCrop())
						.load(AbConstant.BASEIMG_URL+dBean.getVideoUrl())
						.into(holder.jcVideoPlayer.thumbImageView);
			}else if ("2".equals(dBean.getContentType())){
				// Content type "2" is text only, so every media view is hidden.
				holder.layout.setVisibility(View.GONE);
				holder.layout2.setVisibility(View.GONE);
				holder.gv_img.setVisibility(View.GONE);
				holder.jcVideoPlayer.setVisibility(View.GONE);
			}


			// The comment line appears only when a commenter name exists, shown as the name, a
			// full-width colon, then the content.
			if(dBean.getCommentUserName() != null){
				holder.ll_comment.setVisibility(View.VISIBLE);
				holder.tv_comment.setText(dBean.getCommentUserName() + "："+ dBean.getCommentContent());
			}else{
				holder.ll_comment.setVisibility(View.GONE);
			}

			if(0 == state){
				holder.iv_gz.setVisibility(View.GONE);
			}else{
				holder.iv_gz.setVisibility(View.VISIBLE);
				holder.iv_gz.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_speak4));
			}
		}
		
		// Listeners are set on each bind, outside the tag check, and read the item through the
		// final position so they match the row after recycling; the follow icon always sends index
		// 1, which calls deleteFollow.
		holder.iv_gz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData(1, dList.get(position).getId(), position);
			}
		});
		
		// The delete icon mirrors the follow icon: it is shown only when state is 0.
		if(0 == state){
			holder.iv_del.setVisibility(View.VISIBLE);
		}else{
			holder.iv_del.setVisibility(View.GONE);
		}
		
		holder.iv_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopueWindowDel(position);
			}
		});
		
		holder.ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the tapped position in SpeakFragment's static field before opening the
				// detail screen with the item's id.
				SpeakFragment.mposition = position;
				Intent intent = new Intent(activity, CommunitySpeakListViewActivity.class);
				intent.putExtra("id", dList.get(position).getId());
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Per-row cache of child views, stored as the row's tag so findViewById runs only when a row
	 * is first inflated.
	 */
	public class ViewHolder {
		LinearLayout ll,ll_comment;
		TextView tv_name,tv_time,tv_remark,tv_comment,tv_comment_more;
		ImageView iv_type,iv_head,iv_gz,iv_del,ivImg;
		AppGridView gv_img;
		JCVideoPlayerStandard jcVideoPlayer;
		RCRelativeLayout layout,layout2;
	}
	
	/**
	 * Starts a LoadData task behind a progress dialog only when the network is available;
	 * otherwise it shows a toast and sends no request. index picks the call: 0 postFollow, 1
	 * deleteFollow, 2 delMimeThingAnswer.
	 */
	private void loadData(int index, String id,int position){
		if (AbAppUtil.isNetworkAvailable(activity)) {
			new ThreadWithProgressDialog().Run(activity, new LoadData(index,id,position),
					"亲，正在努力加载...");
		} else {
			Toast.makeText(activity, "亲，没有数据哦", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Written by each LoadData constructor rather than kept per task, so a task created later
	 * changes which request and row an earlier unfinished task uses.
	 */
	int index = 0;
	int mposition = 0;

	/**
	 * 在子线程中请求数据。
	 */
	class LoadData implements ThreadWithProgressDialogTask {

		String json ;
		String id;
		public LoadData(int index, String id,int position){
			CommunityMeSpeakListAdapter.this.index = index;
			this.id =id;
			CommunityMeSpeakListAdapter.this.mposition = position;
		}
		@Override
		public boolean TaskMain() {
			// Sends the stored token and item id; an index outside 0 to 2 leaves json null, which
			// OnTaskDone reports with the no-data toast.
			if(index == 0){
				json = CMApplication.cRequest.postFollow(CMApplication.preferences.getString("token"), id);
			}else if(index == 1){
				json = CMApplication.cRequest.deleteFollow(CMApplication.preferences.getString("token"), id);
			}else if(index == 2){
				json = CMApplication.cRequest.delMimeThingAnswer(CMApplication.preferences.getString("token"), id);
			}
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				if (json != null && !json.equals("")) {
					String message = new JSONObject(json).optString("message");
					String code = new JSONObject(json).optString("code");
					new JSONObject(json).optString("data");
					// Code 201 shows the message and sets followStatus to "true" for index 0 and
					// to "false" for any other index.
					if (code.equals("201")) {
						Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
						dList.get(mposition).setFollowStatus(index == 0 ? "true" : "false");
						notifyDataSetChanged();
					}else if(code.equals("204")){
						if(index == 1){
							Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
							dList.get(mposition).setFollowStatus(index == 0 ? "true" : "false");
							if(state == 1){
								CommunityMeSpeakListActivity.index = 1;
								dList.remove(mposition);
							}
							notifyDataSetChanged();
						}else{
							CommunityMeSpeakListActivity.index = 1;
							dList.remove(mposition);
							CommunityMeSpeakListActivity.del(mposition);
							notifyDataSetChanged();
						}

					}else{
						Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "亲，没有数据哦", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}
	}
	
	/**
	 * Holds the most recently shown delete popup; its button and dismiss listeners read this
	 * field.
	 */
	PopupWindow popupWindow2;
	
	/**
	 * Shows a centred confirmation popup and dims the activity window to alpha 0.5; the dismiss
	 * listener restores alpha 1 whether the popup closes by Cancel, by OK or by an outside touch.
	 * OK dismisses the popup before starting the request with index 2.
	 */
	private void showPopueWindowDel(final int position) {
		View mPop_view = View.inflate(activity,
				R.layout.dialog_popup_del, null);
		TextView btnCancel = (TextView) mPop_view
				.findViewById(R.id.popup_dialog_button_cancel);
		TextView btnOk = (TextView) mPop_view
				.findViewById(R.id.popup_dialog_button_ok);
		
		popupWindow2 = new PopupWindow(mPop_view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow2.setAnimationStyle(R.style.dialog);
		popupWindow2.setFocusable(true);
		popupWindow2.setOutsideTouchable(true);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow2.dismiss();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow2.dismiss();
				loadData(2, dList.get(position).getId(), position);
			}
		});
		
		popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.alpha = 0.5f;
		activity.getWindow().setAttributes(lp);
		popupWindow2.showAtLocation(mPop_view, Gravity.CENTER, 0, 0);
	}
}
