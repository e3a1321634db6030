/*
 * Shows a paged list of party-building items for the menu id passed in the fragment arguments,
 * with pull-to-refresh and load-more. Each onResume builds two task items and runs the first-page
 * one on the shared AbTaskQueue. In each task, the listener's get() fills mList and its update()
 * copies mList into mNewsList and rebuilds the adapter. A menu's first page comes from the server
 * only the first time; later visits read a Gson copy saved in preferences, unless the user pulls
 * to refresh. The static nochange and id1 let outside code skip one reload for a given id, and a
 * video helper plays the fully visible player.
 */
package com.renrano.communityuser.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrano.communityuser.BaseFragment;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityPartybuild12345ItemAdapter;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * 党建列表子页面
 */
public class CommunityPartybuild12345ItemFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Menu id, re-read from the arguments on every onResume; it keys both the fetched-id list and
	 * the cached JSON.
	 */
	private String id;
	private AbPullListView mAbPullListView;
	private CommunityPartybuild12345ItemAdapter mAdapter;
	public UpdateFavorableUI updateUI;
	private AbTaskQueue mAbTaskQueue = null;
	/**
	 * An item offset rather than a page number: 0 on refresh, then 5, 10 and so on per load-more,
	 * stepped back when a load-more returns nothing.
	 */
	private int currentPage = 0;
	private int pageSize = 5;
	/**
	 * Holds only the latest response; it is cleared once its rows have been appended to mNewsList.
	 */
	private List<PartyBuildModels> mList = new ArrayList<PartyBuildModels>();
	/**
	 * Every row currently shown; each new adapter is built over this list.
	 */
	private List<PartyBuildModels> mNewsList = new ArrayList<PartyBuildModels>();
	int isView = 0;
	AbTaskItem item1;
	AbTaskItem item2;
	/**
	 * When nochange is 0 and id1 differs from id, onResume reloads; when id1 equals id, it skips
	 * the load and resets nochange to 0. With any other nochange value and a different id,
	 * onResume does nothing.
	 */
	public static int nochange = 0;
	public static String id1 = "";
	private String name;
	private LinearLayout ll_no;
	/**
	 * Comma-terminated ids whose first page was fetched, persisted under "idsPartybuild12345",
	 * e.g. "3,7,".
	 */
	String ids1 = "";
	/**
	 * Set to 1 by pull-to-refresh so item1 goes back to the server for an id that is already
	 * cached.
	 */
	int change = 0;
	int index = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_community_partybuild, container,
				false);
		mAbTaskQueue = AbTaskQueue.getInstance();
		updateUI = new UpdateFavorableUI();
		initViews();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 初始化view
	 */
	@Override
	protected void initViews() {
		mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		// 开启下拉刷新和上拉加载
		mAbPullListView.setPullRefreshEnable(true);
		mAbPullListView.setPullLoadEnable(true);
		mAbPullListView.setSourceFlag(true);
		// Kept hidden until the first update() makes it visible.
		mAbPullListView.setVisibility(View.GONE);
		initEvents();
	}

	/**
	 * 初始化点击事件
	 */
	@Override
	protected void initEvents() {
		mAbPullListView.setOnScrollListener(this);
		mAbPullListView.setOnItemClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}


	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * 刷新界面数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getArguments();
		// getArguments() must be non-null and carry "id"; otherwise id.equals below throws.
		id = bundle.getString("id");
		index = bundle.getInt("index");
		name = bundle.getString("name");
		ids1 = CMApplication.preferences.getString("idsPartybuild12345");
		if (nochange == 0 && !id.equals(id1)) {
			/**
			 * 只有第一次加载该菜单时才显示加载框
			 */
			if (!("," + ids1).contains("," + id + ",")) {
				mAbPullListView.setVisibility(View.GONE);
				LoadDialog.show(getActivity());
			}
			// The listener and both task items must exist before item1 is queued, since the
			// refresh and load-more callbacks execute these fields; they are rebuilt on every
			// qualifying resume.
			refreshListView();
			getRefreshData();
			getMoreList();
			mAbTaskQueue.execute(item1);
		} else if (id.equals(id1)) {
			nochange = 0;
		}
	}

	/**
	 * Handler that notifies the current adapter when it receives message 1; it assumes mAdapter
	 * has already been created.
	 */
	public class UpdateFavorableUI extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	private void refreshListView() {
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				change = 1;
				mAbTaskQueue.execute(item1);
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
	}

	private void getRefreshData() {
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void get() {
				/**
				 * 刷新时为第一页
				 */
				currentPage = 0;
				// The id list is a comma-joined string; an id counts as cached only when it
				// appears whole between commas.
				if (!("," + ids1).contains("," + id + ",") ) { //ids1里面包含这个id时，就只请求一次接口，再次切到这个页面来的时候，不再进行接口请求
					mList = CMApplication.cRequest.getPartybuildVoice(
							CMApplication.preferences.getString("token"),
							CMApplication.preferences
									.getString("communityId"),
							id, currentPage + "", pageSize + "");
					if (mList != null) {
						// Only a non-null response marks the id as fetched, so a failed first
						// request is retried on the next visit. For example, ids1 "3," with id 7
						// becomes "3,7,".
						ids1 += id + ",";
						CMApplication.preferences.saveString(
								"idsPartybuild12345", ids1);
					}
				} else if (change == 1) {
					/**
					 * 代表刷新时调用接口
					 */
					mList = CMApplication.cRequest.getPartybuildVoice(
							CMApplication.preferences.getString("token"),
							CMApplication.preferences
									.getString("communityId"),
							id, currentPage + "", pageSize + "");
				} else {
					/**
					 * 只需去本地读取数据
					 */
					String bean = CMApplication.preferences
							.getString("partybuild12345Bean" + id);
					// Cached path: rebuilds the list from the JSON that update() last saved for
					// this id.
					mList = new Gson().fromJson(bean,
							new TypeToken<List<PartyBuildModels>>() {
							}.getType());
				}
			}

			@Override
			public void update() {
				// Cleared first, so a refresh replaces the shown rows instead of appending to
				// them.
				mNewsList.clear();
				// Rewrites the cache on every first-page update, before mList is cleared, so it
				// holds the latest first page.
				CMApplication.preferences.saveString("partybuild12345Bean"
						+ id, new Gson().toJson(mList));
				mAbPullListView.setVisibility(View.VISIBLE);
				LoadDialog.dismiss(getActivity());
				if (mList != null && mList.size() > 0) {
					ll_no.setVisibility(View.GONE);
					mNewsList.addAll(mList);
					mAdapter = new CommunityPartybuild12345ItemAdapter(
							mNewsList, getActivity(), 0, id);
					mAbPullListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					// mNewsList keeps the rows, so clearing mList only empties the response
					// buffer.
					mList.clear();
				} else {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					ll_no.setVisibility(View.VISIBLE);
				}
				// Reset so that later resumes fall back to the cache.
				change = 0;
				mAbPullListView.stopRefresh();
			}
		};
	}

	private void getMoreList() {
		item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void get() {
				/**
				 * 获取下一页的数据
				 */
				currentPage += pageSize;
				// The offset in currentPage is sent as the page argument.
				mList = CMApplication.cRequest.getPartybuildVoice(CMApplication.preferences.getString("token"),
						CMApplication.preferences.getString("communityId"), id, currentPage + "",
						pageSize + "");
				if (mList == null || mList.size() == 0) {
					// Rolls back the advance so the next load-more asks for the same offset, e.g.
					// 10 back to 5.
					currentPage -= pageSize;
				}
			}

			@Override
			public void update() {
				// Dismisses a loading dialog that may still be open from onResume.
				LoadDialog.dismiss(getActivity());
				if (mList != null && mList.size() > 0) {
					mNewsList.addAll(mList);
					mAdapter = new CommunityPartybuild12345ItemAdapter(
							mNewsList, getActivity(), 0, id);
					mAbPullListView.setAdapter(mAdapter);
					mAbPullListView.setSelection(currentPage - 1);
					mAdapter.notifyDataSetChanged();
					mList.clear();
				} else {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				mAbPullListView.stopLoadMore();
			}
		};
	}


	/**
	 * 下面是视频播放相关功能
	 */

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://当不滚动时
            {
                Log.e("videoTest","SCROLL_STATE_IDLE");
            }
            break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://手指触摸滚动时

            {
                Log.e("videoTest","SCROLL_STATE_TOUCH_SCROLL");
            }
            break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING://惯性滚动

            {
                Log.e("videoTest","SCROLL_STATE_FLING");
            }
            break;
        }
    }
	public int firstVisible = 0;
	public int visibleCount = 0;
	public int totalCount = 0;
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalCount) {

		// Passed on every call, before the early return, so the list always knows the current
		// total.
		mAbPullListView.setTotalItemCount(totalCount);
		// Skips calls where the first visible row is unchanged, so the stored counts change only
		// when the list moves by a row.
		if (firstVisible == firstVisibleItem) {//禁止多次相同调用
			return;
		}
		this.firstVisible = firstVisibleItem;//当前第一个View在listview中的位置
		this.visibleCount = visibleItemCount;//屏幕中view的数量
		this.totalCount = totalCount;//总数
	}

	/**
	 * Walks the visible children and takes the first one whose visible player is fully on screen,
	 * using the counts stored by onScroll. If no child qualifies, it releases all players and
	 * clears the app-wide playing reference.
	 */
	void autoPlayVideo(AbsListView absListView) {
		Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount + "totalCount =  " + totalCount);
		for (int i = 0; i < visibleCount; i++) {
			if (absListView != null && absListView.getChildAt(i) != null && absListView.getChildAt(i).findViewById(R.id.videoplayer) != null && absListView.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() == View.VISIBLE) {
				JCVideoPlayerStandard player = (JCVideoPlayerStandard) absListView.getChildAt(i).findViewById(R.id.videoplayer);
				Rect rect = new Rect();
				player.getLocalVisibleRect(rect);
				int videoheight = player.getHeight();
				Log.e("videoTest", "i="+i+"===videoheight3:"+videoheight+"===rect.top:"+rect.top+"===rect.bottom:"+rect.bottom);
				// 视频完全可见时自动播放
				if (rect.top == 0 && rect.bottom== videoheight) {
					// Starts playback only from state 0 or 7 and records the player app-wide.
					if (player.currentState == 0 || player.currentState == 7) {
						Log.e("videoTest", player.currentState+"======================performClick======================");
						player.startButton.performClick();
						CMApplication.purseApp.VideoPlaying = player;
					}
					// Returns even when the player is already running, so nothing is released
					// while any fully visible player exists.
					return;
				}
			}
		}
		Log.e("videoTest", "======================releaseAllVideos=====================");
		JCVideoPlayer.releaseAllVideos();//释放掉视频
		CMApplication.purseApp.VideoPlaying = null;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases every player and clears the app-wide reference when the fragment stops.
        JCVideoPlayer.releaseAllVideos();//释放掉视频
        CMApplication.purseApp.VideoPlaying = null;
    }

}
