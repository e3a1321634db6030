/*
 * Shows one category's ThingArriveModels rows in a pull-to-refresh list, paged by row offset,
 * inside a pager that can be handed this fragment's root view. onCreateView reads the category id
 * from the arguments and the list of already-fetched ids from preferences. Each onResume rebuilds
 * two task items and runs the refresh one: it goes to the network the first time an id is seen or
 * on pull-to-refresh, and otherwise decodes the page cached as JSON under "speakBean"+id. The
 * load-more item appends the next page, and onScroll records the positions that autoPlayVideo uses
 * to start the first fully visible video or release all of them.
 */
package com.renrano.communityuser.fragment;

import android.annotation.SuppressLint;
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
import com.renrano.communityuser.adapter.CommunitySpeakListsAdapter;
import com.renrano.communityuser.bean.ThingArriveModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;
import com.renrano.communityuser.view.CustomScrollViewPager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class CommunitySpeakItemFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private String id,name;
	private AbPullListView mAbPullListView;
	private CommunitySpeakListsAdapter mAdapter;
	private AbTaskQueue mAbTaskQueue = null;
	/** 起始位置 */
	private int currentPage = 0;
	/** 一页多少条数据 */
	private int pageSize = 10;



	/**
	 * Page most recently filled by a task's get(); update() copies it into mNewsList and then
	 * clears it.
	 */
	private List<ThingArriveModels> mList = new ArrayList<ThingArriveModels>();
	/**
	 * Every row the adapter shows: a refresh replaces it with page one, load-more appends to it.
	 */
	private ArrayList<ThingArriveModels> mNewsList = new ArrayList<ThingArriveModels>();
	int isView=0;
	/** 已加载过的分类id，逗号分隔 */
	String ids1="";
public UpdateFavorableUI updateUI;
	/**
	 * Set to 1 by pull-to-refresh so item1 goes to the network even for an id already cached;
	 * update() puts it back to 0.
	 */
	int change=0;
	int index=0;
	private LinearLayout ll_no;

	/**
	 * Null when the no-argument constructor was used, and onCreateView then skips registering the
	 * view.
	 */
	private CustomScrollViewPager viewPager;

	/**
	 * Used when the framework recreates the fragment; its view is then not registered with a pager.
	 */
	public CommunitySpeakItemFragment() {
	}

	/**
	 * Keeps the pager so onCreateView can register this fragment's root view at its index
	 * position.
	 */
	@SuppressLint("ValidFragment")
	public CommunitySpeakItemFragment(CustomScrollViewPager viewPager) {
		this.viewPager = viewPager;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_community_partybuild,
				container, false);
		// The fragment must be given an arguments Bundle holding "id", "index" and "name" before
		// its view is created.
		Bundle BD=getArguments();
		id=BD.getString("id");
		index=BD.getInt("index");
		name=BD.getString("name");
		// Comma-joined ids already fetched once. The check matches whole comma-delimited
		// entries only.
		ids1=CMApplication.preferences.getString("idsSpeak");
		if (viewPager != null)
			viewPager.setObjectForPosition(v,index);
		mAbTaskQueue = AbTaskQueue.getInstance();
		updateUI = new UpdateFavorableUI();
		initViews();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
		ll_no=(LinearLayout)findViewById(R.id.ll_no);
		mAbPullListView.setPullRefreshEnable(true);
		mAbPullListView.setPullLoadEnable(true);
		mAbPullListView.setSourceFlag(true);
		mAbPullListView.setVisibility(View.GONE);
		initEvents();
	}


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
			default:
				break;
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


	@Override
	public void onResume() {
		super.onResume();
		// Example: ids1 "3,12," and id "2" give ",3,12,", which does not contain ",2,", so the
		// list is hidden and the loading dialog shows until item1's update() dismisses it.
		if(!(","+ids1).contains(","+id+",")){
			mAbPullListView.setVisibility(View.GONE);
			LoadDialog.show(getActivity());
		}
		// The listener and both task items must exist before item1 runs; they are rebuilt on every
		// resume, so each return to this page reloads page one, from the cache unless the id is
		// new.
		refreshListView();
		getRefreshData();
		getMoreList();
		mAbTaskQueue.execute(item1);
	}

	private void refreshListView() {
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				change=1;

			mAbTaskQueue.execute(item1);



			}

			@Override
			public void onLoadMore() {

				mAbTaskQueue.execute(item2);
			}
		});
	}

	AbTaskItem  item1;

	private void getRefreshData() {
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void get() {

				// Every refresh restarts paging at offset 0 and drops the load-more position.
				currentPage = 0;
				// 首次加载或下拉刷新时请求网络，否则读取本地缓存
				if(!(","+ids1).contains(","+id+",")){
					mList = CMApplication.cRequest.getThingArrive(
							CMApplication.preferences.getString("token"),
							CMApplication.preferences.getString("communityId"),  id,
							currentPage + "", pageSize +"");
					// The id is recorded only on this first path, once the request returned. Later
					// refreshes read "speakBean"+id unless change is 1.
					if (mList != null) {
						ids1+=id+",";
						CMApplication.preferences.saveString("idsSpeak",ids1);
					}}
				else {
					if(change==1){
						mList = CMApplication.cRequest.getThingArrive(
								CMApplication.preferences.getString("token"),
								CMApplication.preferences.getString("communityId"), id,
								currentPage + "", pageSize +"");

					}else {
						// The cache holds only what the last refresh saved, so pages added by
						// load-more are not restored from it.
						String json = CMApplication.preferences.getString("speakBean" + id);
						Gson gson = new Gson();
						mList = gson.fromJson(json, new TypeToken<List<ThingArriveModels>>() {
						}.getType());
					}
				}
			}

			@Override
			public void update() {

				mNewsList.clear();
				// Saved before mList is cleared below, so the cache receives the page just fetched
				// or decoded; a null mList is serialized as well.
				CMApplication.preferences.saveString("speakBean" + id, new Gson().toJson(mList));
				mAbPullListView.setVisibility(View.VISIBLE);
				LoadDialog.dismiss(getActivity());


				if (mList!=null&& mList.size()>0){
					ll_no.setVisibility(View.GONE);
					mNewsList.addAll(mList);

					// A new adapter over mNewsList replaces any earlier one, so the list starts
					// again at page one.
					mAdapter = new CommunitySpeakListsAdapter(
							mNewsList, getActivity(),0);
					mAbPullListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					// mNewsList keeps its own references to the rows, so clearing mList leaves the
					// shown list intact.
					mList.clear();
				}else{
					// mNewsList was already cleared above, so an existing adapter redraws as empty
					// while the empty-state layout appears.
					if (mAdapter!=null)
						mAdapter.notifyDataSetChanged();
					ll_no.setVisibility(View.VISIBLE);
				
				}
                  change=0;
				mAbPullListView.stopRefresh();
			}
		};
	}

	AbTaskItem item2;
	private void getMoreList() {
		item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void get() {

				// Offset grows by pageSize: 0, 10, 20, and so on. If the request fails or returns
				// nothing it is rolled back, so the next load-more asks for that range again.
				currentPage += pageSize;
				mList = CMApplication.cRequest.getThingArrive(
						CMApplication.preferences.getString("token"),
						CMApplication.preferences.getString("communityId"), id,
						currentPage + "", pageSize +"");
				if (mList == null || mList.size() == 0) {
					currentPage -= pageSize;
				}

			}

			@Override
			public void update() {
				LoadDialog.dismiss(getActivity());
				if (mList!=null&& mList.size()>0){
					mNewsList.addAll(mList);
					mAdapter = new CommunitySpeakListsAdapter(mNewsList, getActivity(),0);
					mAbPullListView.setAdapter(mAdapter);
					// Example: after the second page currentPage is 10, so position 8 is selected;
					// the new adapter would otherwise start the list back at the top.
					mAbPullListView.setSelection(currentPage-2);
					mAdapter.notifyDataSetChanged();
					mList.clear();

				}else{
					if (mAdapter!=null)
						mAdapter.notifyDataSetChanged();
				}

				mAbPullListView.stopLoadMore();

			}
		};
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		switch (parent.getId()) {


		}


	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				Log.e("videoTest", "SCROLL_STATE_IDLE");
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				Log.e("videoTest", "SCROLL_STATE_FLING");
				break;
		}
	}

	public int firstVisible = 0;
	public int visibleCount = 0;
	public int totalCount = 0;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// The total reaches the list on every callback, before the early return below.
		mAbPullListView.setTotalItemCount(totalItemCount);

		// The stored positions change only when the first visible row changes, not on every scroll
		// callback.
		if (this.firstVisible == firstVisibleItem) {
			return;
		}
		this.firstVisible = firstVisibleItem;
		this.visibleCount = visibleItemCount;
		this.totalCount = totalItemCount;
	}
	// 列表中的视频完全可见时自动播放，否则释放所有视频
	void autoPlayVideo(AbsListView view) {

		Log.e("videoTest", "firstVisiblePos  =  " + firstVisible
				+ "visibleItemCount =  " + visibleCount + "totalCount =  "
				+ totalCount);

		// Only the first child whose player is fully visible is handled; the loop returns after it
		// whether or not playback starts.
		for (int i = 0; i < visibleCount; i++) {

			if (view != null && view.getChildAt(i) != null
					&& view.getChildAt(i).findViewById(R.id.videoplayer) != null
					&& view.getChildAt(i).findViewById(R.id.videoplayer)
					.getVisibility() == View.VISIBLE) {

				JCVideoPlayerStandard videoPlayer = (JCVideoPlayerStandard) view
						.getChildAt(i).findViewById(R.id.videoplayer);
				Rect rect = new Rect();

				videoPlayer.getLocalVisibleRect(rect);
				int videoheight = videoPlayer.getHeight();
				Log.e("videoTest", "i=" + i+ "===videoheight3:" + videoheight+ "===rect.top:" + rect.top+ "===rect.bottom:" + rect.bottom);
				// 视频完全可见时开始播放
				if (rect.top == 0 && rect.bottom == videoheight) {
					// Only states 0 and 7 trigger the start click; a player in any other state is
					// left as it is.
					if (videoPlayer.currentState == 0 || videoPlayer.currentState == 7) {
						Log.e("videoTest", videoPlayer.currentState + "======================performClick======================");
						videoPlayer.startButton.performClick();
						CMApplication.purseApp.VideoPlaying=videoPlayer;
					}

					return;
				}
			}
		}
		// Reached when no visible child has a fully visible player: every player stops and the
		// shared VideoPlaying reference is cleared.
		Log.e("videoTest", "======================releaseAllVideos=====================");
		JCVideoPlayer.releaseAllVideos();
		CMApplication.purseApp.VideoPlaying=null;
	}
	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen stops every player and clears the application-wide reference to the
		// playing one.
		JCVideoPlayer.releaseAllVideos();
		CMApplication.purseApp.VideoPlaying=null;
	}
	/**
	 * Created in onCreateView, so it runs on the main thread's Looper; a message with what 1
	 * redraws the current adapter.
	 */
	public class  UpdateFavorableUI extends Handler {
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (msg.what==1){
				mAdapter.notifyDataSetChanged();
			}
		}

	}
}
