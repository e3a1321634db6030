/*
 * Adapter for the flea-market grid cells. getView fills a recycled cell: placeholders whose id is
 * "-1" are hidden, and real entries get rounded corners, a title, a friendly time and a picture,
 * either a video frame through Glide or the first image through ImageLoader. A tap opens the
 * detail screen. Deleting goes through several steps: the delete icon opens a confirm popup, OK
 * runs loadData, which starts a LoadData task through ThreadWithProgressDialog, and on code "204"
 * the row is removed from this list and from the my-posts screen.
 */
package com.renrano.communityuser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ResourcetradeBean;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.ui.CommunityMeResourcetradListActivity;
import com.renrano.communityuser.ui.CommunityResourcetradeListViewActivity;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.List;

import org.json.JSONObject;

/**
 * 跳蚤市场两列网格的格子：首图（视频取第一秒画面）、标题、时间；点格子打开详情。
 * del 为 1 时（我的发布）显示删除按钮，确认后删除这条信息。
 */
public class CommunityResourcetradeListItemAdapter extends BaseAdapter {

	/**
	 * The list shown and edited in place; deletions remove entries from it directly.
	 */
	List<ResourcetradeBean> dList;
	Activity activity;
	/**
	 * Reassigned for every row that getView binds, so the click listeners read dList.get(position)
	 * instead of this field.
	 */
	ResourcetradeBean dBean;
	/**
	 * Where the grid is: 0 my posts, 1 my favourites (or a row of the old list adapter), 2 the
	 * market tabs. Cells look the same in all.
	 */
	private int state;
	/**
	 * 1 shows the delete button on every cell.
	 */
	private int del;
	/**
	 * The market tab's type id ("" elsewhere). It is not used to mark the tab for keeping, as
	 * the other tab adapters do: nothing here resets that mark, so a list opened later would
	 * never load its tab.
	 */
	String id;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public CommunityResourcetradeListItemAdapter(List<ResourcetradeBean> dList,
			Activity activity, int state, int del, String id) {
		this.dList = dList;
		this.activity = activity;
		this.state = state;
		this.del = del;
		this.id = id;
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
		// Cells are reused: a new cell builds its holder once, and a recycled one gets it back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.gv_community_resourcetrade_item, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.layout = (RCRelativeLayout) convertView.findViewById(R.id.rc_layout);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		dBean = dList.get(position);
		// A placeholder with id "-1" takes no space.
		if ("-1".equals(dBean.getResourceTradeId())) {
			holder.ll.setVisibility(View.GONE);
		} else {
			holder.ll.setVisibility(View.VISIBLE);
		}

		holder.tv_title.setTag(position + "");
		if ((position + "").equals(holder.tv_title.getTag())) {
			// Corner radius applied to the cell's rounded layout on every bind.
			holder.layout.setRadius(20);
			holder.tv_title.setText(dBean.getResourceTradeName());
			// A null time shows an empty string, not a time.
			holder.tv_time.setText(dBean.getCreateTime() != null ? AbDateUtil.friendlyTimeFormat(dBean.getCreateTime()) : "");

			// contentType "1" is a video: its frame at 1 second (Glide counts microseconds) is the
			// picture. Otherwise the first thumbnail of the comma list, if any.
			if ("1".equals(dBean.getContentType())) {
				Glide.with(activity).setDefaultRequestOptions(new RequestOptions().frame(1000000).centerCrop())
						.load(AbConstant.BASEIMG_URL + dBean.getVideoUrl()).into(holder.iv_img);
			} else if (dBean.getImgUrl() != null && !"".equals(dBean.getImgUrl())) {
				// Only the first entry of the list is shown, e.g. "a.jpg,b.jpg" loads BASEIMG_URL
				// plus "a.jpg".
				ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + dBean.getImgUrl().split(",")[0], holder.iv_img, mOptions);
			} else {
				ImageLoader.getInstance().displayImage("", holder.iv_img, mOptions);
			}

			// A recycled cell must have its visibility reset on every bind, or a hidden icon could
			// appear on another row.
			holder.iv_del.setVisibility(del == 1 ? View.VISIBLE : View.GONE);
			// The listener is set again on every bind, so it always deletes the row this cell now
			// shows.
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopueWindowDel(position);
				}
			});

			// The grid's own item listener does nothing, so the cell opens the detail itself.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommunityResourcetradeListViewActivity.class);
					// The id comes from the list at click time, not from dBean, which by then
					// holds whichever row was bound last.
					intent.putExtra("id", dList.get(position).getResourceTradeId());
					activity.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	public class ViewHolder {
		LinearLayout ll;
		RCRelativeLayout layout;
		ImageView iv_img, iv_del;
		TextView tv_title, tv_time;
	}

	/**
	 * Without a network only a toast appears and nothing is deleted.
	 */
	private void loadData(String id, int position) {
		if (AbAppUtil.isNetworkAvailable(activity)) {
			new ThreadWithProgressDialog().Run(activity, new LoadData(id, position),
					"亲，正在努力加载...");
		} else {
			Toast.makeText(activity, "亲，请检查您的网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 删除我的出售/求购
	 */
	class LoadData implements ThreadWithProgressDialogTask {

		String json;
		String id;
		/**
		 * The grid index captured when the confirm popup was opened; it is removed from both lists
		 * on success.
		 */
		int mposition;

		public LoadData(String id, int position) {
			this.id = id;
			this.mposition = position;
		}

		@Override
		public boolean TaskMain() {
			// The member's saved token goes with the post id.
			json = CMApplication.cRequest.delMimeResourceTrade(CMApplication.preferences.getString("token"), id);
			// Always true; OnTaskDone decides success from the reply.
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				if (json != null && !json.equals("")) {
					String message = new JSONObject(json).optString("message");
					String code = new JSONObject(json).optString("code");
					// The server message is shown for every reply, whether or not the delete
					// worked.
					Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
					// Only "204" counts as a delete; any other code leaves the grid unchanged.
					if (code.equals("204")) {
						// The row leaves this grid and the "my posts" cache; index 1 makes the
						// favourites tab load again, since the post may be among them.
						CommunityMeResourcetradListActivity.index = 1;
						dList.remove(mposition);
						notifyDataSetChanged();
						CommunityMeResourcetradListActivity.del(mposition);
					}
				} else {
					Toast.makeText(activity, "亲，没有数据哦", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A reply that cannot be parsed is only logged, and the grid stays as it was.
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
	 * Holds the latest confirm popup so its buttons can close it; each call replaces it.
	 */
	PopupWindow popupWindow2;

	/**
	 * Asks before deleting; the window is dimmed while the popup shows.
	 */
	private void showPopueWindowDel(final int position) {
		View mPop_view = View.inflate(activity,
				R.layout.dialog_popup_del, null);
		TextView btnCancel = (TextView) mPop_view
				.findViewById(R.id.popup_dialog_button_cancel);
		TextView btnOk = (TextView) mPop_view
				.findViewById(R.id.popup_dialog_button_ok);

		// Wrap-content size keeps the confirm dialog small and centred over the dimmed window.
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
				// Dismissed before loading, so the progress dialog is not covered by this popup.
				popupWindow2.dismiss();
				loadData(dList.get(position).getResourceTradeId(), position);
			}
		});

		// Every way of closing (cancel, OK, outside touch, back key) brings the alpha back to
		// full.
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
