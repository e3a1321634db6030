/*
 * Shows opinion posts with the poster, a handling-status icon, a relative time and the text, plus
 * up to three images or a video, the latest reply and a follow toggle. getView binds one
 * ThingAnswerModels onto a recycled ViewHolder and attaches listeners that read the list by
 * position when clicked. Tapping the follow icon goes through loadData, which runs a LoadData task
 * with a progress dialog. OnTaskDone sets the bean's follow status from the response code and
 * calls notifyDataSetChanged, so the row redraws with the new icon. Tapping a row stores its
 * position in SpeakFragment.mposition and then opens the detail screen.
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
import com.renrano.communityuser.ui.CommunitySpeakListViewActivity;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.RCRelativeLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 有声必答意见列表：发布人、处理状态、时间、内容、图片或视频、最新回复，以及关注按钮（自己发布的不显示）。
 * 点一行打开意见详情。
 */
public class CommunitySpeakListAdapter extends CMBaseAdapter {

	/**
	 * The caller's list: read at bind time and click time, and written by LoadData when a follow
	 * request succeeds.
	 */
	List<ThingAnswerModels> dList;
	Activity activity;
	/**
	 * Overwritten by every getView call, so listeners look up dList by position instead; by the
	 * time of a click this field points to another row.
	 */
	ThingAnswerModels dBean;
	/**
	 * Kept from the constructor; every row looks the same whatever its value.
	 */
	private int state;
	/**
	 * Static, so all instances share one set of options with memory and disk caching.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public CommunitySpeakListAdapter(List<ThingAnswerModels> dList,
									 Activity activity,int state) {
		super();
		this.dList = dList;
		this.activity = activity;
		this.state = state;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		if (convertView == null) {
			holder = new ViewHolder();
			// Every view the row uses is looked up once here and kept in the holder, so recycled
			// rows skip findViewById.
			convertView = activity.getLayoutInflater().inflate(R.layout.lv_community_speak_item, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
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

		holder.tv_name.setTag("" + position);
		// The empty-list placeholder carries id "-1" and takes no space.
		if("-1".equals(dBean.getId())){
			holder.ll.setVisibility(View.GONE);
		}else{
			holder.ll.setVisibility(View.VISIBLE);
		}

		if (("" + position).equals(holder.tv_name.getTag())) {

			holder.tv_name.setText(dBean.getMemberName());
			ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getMemberImgUrl(), holder.iv_head, mOptions);
			// manageStatus "1" (handled) and anything else have their own status icons.
			holder.iv_type.setBackground("1".equals(dBean.getManageStatus()) ? activity.getResources().getDrawable(R.mipmap.icon_speak2):activity.getResources().getDrawable(R.mipmap.icon_speak3));
			// A null creation time leaves the time blank.
			holder.tv_time.setText(dBean.getCreateTime()!=null?AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()):"");
			holder.tv_remark.setText(dBean.getContent());

			// contentType "0" images, "1" video, "2" text only. Every branch sets every media view,
			// because a recycled row keeps what the last row showed.
			if ("0".equals(dBean.getContentType()) && dBean.getImgUrl() != null){
				holder.jcVideoPlayer.setVisibility(View.GONE);
				holder.layout2.setVisibility(View.GONE);
				// imgUrl is a comma list of thumbnails; the full image is the thumbnail path
				// without the 8 characters before the extension ("a/b_150x150.png" -> "a/b.png").
				String[] s1 = dBean.getImgUrl().split(",");
				// Final so the click listeners below can hold it; each bind builds a new list, so
				// a listener always shows the images of the row it was bound for.
				final List<ImgBean> mImgList = new ArrayList<>();
				for (int i = 0; i < s1.length; i++) {
					// At most three images are shown.
					if (i > 2) {
						break;
					}
					ImgBean mBean = new ImgBean();
					mBean.setFlag(false);
					// An index under 8 means the name is too short to carry the suffix, and it
					// also covers names with no dot (index -1); such paths are used as given, so
					// "x.png" stays "x.png".
					if (s1[i].lastIndexOf(".") >= 8) {
						String lastStr = s1[i].substring(s1[i].lastIndexOf("."));
						// Keeps everything up to 8 characters before the dot; in "a/b_150x150.png"
						// the dot is at 11, so characters 0 to 3 give "a/b".
						String newFile = s1[i].substring(0, s1[i].lastIndexOf(".") - 8);
						mBean.setPath(AbConstant.BASEIMG_URL + newFile + lastStr);
					} else {
						mBean.setPath(AbConstant.BASEIMG_URL + s1[i]);
					}
					mImgList.add(mBean);
				}
				// An imgUrl that splits into one entry uses the large single-image frame, and two
				// or three entries go to the grid; an empty imgUrl still splits into one empty
				// entry, which leaves just the base URL.
				if (mImgList.size() == 1) {
					// One image is shown large in the rounded frame.
					holder.layout.setVisibility(View.VISIBLE);
					holder.layout.setRadius(20);
					holder.gv_img.setVisibility(View.GONE);
					// Image 0 is the only one, so a tap on the frame always opens index 0.
					ImageLoader.getInstance().displayImage(mImgList.get(0).getPath(), holder.ivImg, mOptions);
					holder.ivImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPopueWindowImg(activity, 0, mImgList);
						}
					});
				} else {
					holder.layout.setVisibility(View.GONE);
					holder.gv_img.setVisibility(View.VISIBLE);
					// A new grid adapter is built on every bind, so the grid never shows the
					// images of the recycled row.
					holder.gv_img.setAdapter(new ImgCircleGridviewAdapter(mImgList, activity, 1));
					holder.gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// This position is the grid's and hides the row's position, so the
							// index of the tapped image is what gets passed.
							showPopueWindowImg(activity, position, mImgList);
						}
					});
				}
			}else if ("1".equals(dBean.getContentType())){
				holder.layout.setVisibility(View.GONE);
				holder.layout2.setVisibility(View.VISIBLE);
				holder.layout2.setRadius(20);
				holder.gv_img.setVisibility(View.GONE);
				holder.jcVideoPlayer.setVisibility(View.VISIBLE);
				holder.jcVideoPlayer.setUp(AbConstant.BASEIMG_URL+dBean.getVideoUrl()
						,1,"");
				// Glide's frame is in microseconds: the frame at 1 second is the thumbnail.
				Glide.with(activity).setDefaultRequestOptions(
						new RequestOptions()
						.frame(1000000)
						.centerCrop())
						.load(AbConstant.BASEIMG_URL+dBean.getVideoUrl())
						.into(holder.jcVideoPlayer.thumbImageView);
			}else {
				holder.layout.setVisibility(View.GONE);
				holder.layout2.setVisibility(View.GONE);
				holder.gv_img.setVisibility(View.GONE);
				holder.jcVideoPlayer.setVisibility(View.GONE);
			}

			// The latest reply is shown as "name：content" when there is one.
			if(dBean.getCommentUserName() != null){
				holder.ll_comment.setVisibility(View.VISIBLE);
				// Only the reply author's name decides whether the reply line shows; the content
				// is joined after a full-width colon.
				holder.tv_comment.setText(dBean.getCommentUserName() + "："+ dBean.getCommentContent());
			}else{
				holder.ll_comment.setVisibility(View.GONE);
			}

			// Own posts (publishStatus "true") cannot be followed; otherwise the icon shows the
			// follow status, as on the detail screen.
			if("true".equals(dBean.getPublishStatus())){
				holder.iv_gz.setVisibility(View.GONE);
			}else{
				holder.iv_gz.setVisibility(View.VISIBLE);
				holder.iv_gz.setImageDrawable("true".equals(dBean.getFollowStatus()) ? activity.getResources().getDrawable(R.mipmap.icon_speak4) : activity.getResources().getDrawable(R.mipmap.icon_speak1));
			}
			// The delete icon stays hidden in every row of this list.
			holder.iv_del.setVisibility(View.GONE);
		}

		// Set outside the fill block on every bind, which replaces the listener a recycled view
		// kept from its earlier row.
		holder.iv_gz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A followed post is unfollowed (1), any other is followed (0).
				loadData("true".equals(dList.get(position).getFollowStatus()) ? 1 : 0, dList.get(position).getId(), position);
			}
		});

		// Also set on every bind, so a recycled row opens the post now at this position.
		holder.ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen's follow change comes back through SpeakFragment.first == 2,
				// which flips the row at this position.
				SpeakFragment.mposition = position;
				// The post id is the only extra passed to the detail screen.
				Intent intent = new Intent(activity, CommunitySpeakListViewActivity.class);
				intent.putExtra("id", dList.get(position).getId());
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		LinearLayout ll,ll_comment;
		TextView tv_name,tv_time,tv_remark,tv_comment;
		ImageView iv_type,iv_head,iv_gz,iv_del,ivImg;
		AppGridView gv_img;
		JCVideoPlayerStandard jcVideoPlayer;
		RCRelativeLayout layout,layout2;
	}

	/**
	 * index selects the request: 0 follows, 1 unfollows.
	 */
	private void loadData(int index, String id,int position){
		// Without a network no request runs and the follow state stays as it was.
		if (AbAppUtil.isNetworkAvailable(activity)) {
			// The given text shows in the dialog while the task runs; LoadData keeps the index,
			// the id and the position, so the result lands on the row that was tapped.
			new ThreadWithProgressDialog().Run(activity, new LoadData(index,id,position),
					"亲，正在努力加载...");
		} else {
			Toast.makeText(activity, "亲，请检查您的网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 关注、取消关注
	 */
	class LoadData implements ThreadWithProgressDialogTask {

		/**
		 * Response body that TaskMain sets and OnTaskDone reads; it stays null when index is
		 * neither 0 nor 1.
		 */
		String json ;
		String id;
		int index;
		/**
		 * Row position at tap time; OnTaskDone writes the new follow status into dList at this
		 * index.
		 */
		int mposition;
		public LoadData(int index, String id,int position){
			this.index = index;
			this.id =id;
			this.mposition = position;
		}
		@Override
		public boolean TaskMain() {
			if(index == 0){
				json = CMApplication.cRequest.postFollow(CMApplication.preferences.getString("token"), id);
			}else if(index == 1){
				json = CMApplication.cRequest.deleteFollow(CMApplication.preferences.getString("token"), id);
			}
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				// A null or empty body gets the "no data" toast and changes nothing.
				if (json != null && !json.equals("")) {
					String message = new JSONObject(json).optString("message");
					// optString gives an empty string for a missing key, which falls through to
					// the last branch.
					String code = new JSONObject(json).optString("code");
					// The new state follows the code: 201 followed, 204 not followed.
					if (code.equals("201")) {
						Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
						dList.get(mposition).setFollowStatus("true");
						notifyDataSetChanged();
					}else if(code.equals("204")){
						Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
						dList.get(mposition).setFollowStatus("false");
						notifyDataSetChanged();
					}else{
						// Any other code only shows the server's message, and the row keeps its
						// icon.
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
}
