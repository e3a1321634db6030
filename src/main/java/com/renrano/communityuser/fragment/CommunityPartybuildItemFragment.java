/*
 * Shows one paged list of party-building posts for the id passed in the fragment arguments, using
 * a pull-to-refresh list view that can also load more rows. On resume it builds two task items and
 * runs item1 on the shared AbTaskQueue: item1 loads the first page and item2 loads the next one.
 * The pull listeners rerun them later. Each item's get step fills mList, and its update step
 * copies mList into mNewsList, which backs a freshly built adapter. First pages are cached as JSON
 * in preferences per id, and a comma-joined list of fetched ids decides between the cache and the
 * network. Scroll positions are recorded for an auto-play routine that starts the first fully
 * visible video.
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
import com.renrano.communityuser.adapter.CommunityPartybuildListAdapter;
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

public class CommunityPartybuildItemFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private AbPullListView mAbPullListView;
	private LinearLayout ll_no;
	private CommunityPartybuildListAdapter mAdapter;
	private AbTaskQueue mAbTaskQueue = null;
	/**
	 * This is an offset in items, not a page number: it advances by pageSize, so the requests ask
	 * for 0, 10, 20 and so on.
	 */
	private int currentPage = 0;
	private int pageSize = 10;
	/**
	 * Holds only the latest fetched batch; it is cleared after being copied into mNewsList, which
	 * accumulates every row shown.
	 */
	private List<PartyBuildModels> mList = new ArrayList<>();
	private List<PartyBuildModels> mNewsList = new ArrayList<>();
	/**
	 * Static, so all instances share it; onResume skips the load when this equals the argument id.
	 */
	public static String id1 = "";
	int isView = 0;
	
	/**
	 * Static gate read in onResume: any value other than 0 blocks the load for a new id, and a
	 * resume whose id matches id1 resets it to 0.
	 */
	public static int nochange = 0;
	String ids1 = "";
	//刷新
	public UpdateFavorableUI updateUI;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated root must be stored in v before initViews, which looks up the list and the
		// empty view through findViewById.
		v = inflater.inflate(R.layout.fragment_community_partybuild, container, false);
		mAbTaskQueue = AbTaskQueue.getInstance();
		updateUI = new UpdateFavorableUI();
		initViews();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
		ll_no = (LinearLayout)findViewById(R.id.ll_no);
		//设置支持刷新
		mAbPullListView.setPullRefreshEnable(true);
		//设置支持加载
		mAbPullListView.setPullLoadEnable(true);
		mAbPullListView.setSourceFlag(true);
		// Kept hidden until the first refresh update makes it visible, so an empty list is not
		// shown before data arrives.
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
		v.getId();
	}
	
	private String id;
	private String name;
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
		
		Bundle bundle = getArguments();
		id = bundle.getString("id");
		index = bundle.getInt("index");
		name = bundle.getString("name");
		
		ids1 = CMApplication.preferences.getString("idsPartybuild");
		
		System.out.println("json id " + id);
		System.out.println("json id1 " + id1);
		
		// A load runs only when nochange is 0 and the id differs from id1; a matching id loads
		// nothing and clears nochange instead.
		if(nochange == 0 && !id.equals(id1)){
			System.out.println("json id1id1id1id1 " + id1);
			// Example: with ids1 "3,7," and id "7", the check looks for ",7," in ",3,7," and finds
			// it, so no dialog appears. With id "1" and ids1 "12,", ",1," is not in ",12,", so the
			// dialog shows.
			if (!("," + ids1).contains("," + id + ",")) {
				mAbPullListView.setVisibility(View.GONE);
				LoadDialog.show(getActivity());
			}
			// The listeners and both task items are built before item1 runs, because the listeners
			// and the execute call read item1 and item2.
			refreshListView();
			getRefreshData();
			getMoreList();
			mAbTaskQueue.execute(item1);
			
		} else if(id.equals(id1)){
			nochange = 0;
		}
		
		
	}
	
	
	
	
	//刷新数据
	private void refreshListView(){
		///////////设置监听器
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// Forces the next get to hit the network even when this id's page is cached.
				change = 1;
				mAbTaskQueue.execute(item1);
			}
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
	}
	
	/**
	 * 0 means a cached id is read from preferences and 1 means it is fetched again; update resets
	 * it to 0.
	 */
	int change = 0;
	
	AbTaskItem item1;
	private void getRefreshData(){
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void get() {
				
				// A refresh always restarts paging at offset 0.
				currentPage = 0;
				// The comma-joined string is matched with commas around the id, so only a whole
				// stored id counts as cached and skips the fetch.
				if (!("," + ids1).contains("," + id + ",")) {
					mList = CMApplication.cRequest.getPartybuild(CMApplication.preferences.getString("communityId"), id,
							"" + currentPage,"" + pageSize);
					
					// Marks this id as fetched once the request returned, so later loads read the
					// cached JSON unless a pull-to-refresh sets change to 1.
					if (mList != null) {
						ids1 = ids1 + id + ",";
						CMApplication.preferences.saveString("idsPartybuild",ids1);
					}
				} else {
					if (change == 1) {
						mList = CMApplication.cRequest.getPartybuild(CMApplication.preferences.getString("communityId"), id,
								"" + currentPage,"" + pageSize);
					}else {
						String string = CMApplication.preferences.getString("partybuildBean" + id);
						mList = new Gson().fromJson(string, new TypeToken<List<PartyBuildModels>>() {}.getType());
					}
				}
			}
			
			@Override
			public void update() {
				mNewsList.clear();
				// Saved before the mList.clear call below, so the cache holds the page just shown;
				// a null mList is stored as Gson's "null".
				CMApplication.preferences.saveString("partybuildBean" + id, new Gson().toJson(mList));
				mAbPullListView.setVisibility(View.VISIBLE);
				LoadDialog.dismiss(getActivity());
				if (mList != null && mList.size()>0) {
					ll_no.setVisibility(View.GONE);
					mNewsList.addAll(mList);
					// A new adapter is built over mNewsList on every update instead of reusing the
					// old one.
					mAdapter = new CommunityPartybuildListAdapter(mNewsList,
							getActivity(), 0, id);
					mAbPullListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					
					// mNewsList already holds the rows, so clearing mList only empties the batch
					// buffer.
					mList.clear();
				}else {
					// mNewsList was cleared at the top of update, so notifying an existing adapter
					// empties the shown rows before the empty view appears.
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					ll_no.setVisibility(View.VISIBLE);
				}
				change = 0;
				mAbPullListView.stopRefresh();
			}
			
		};
	}
	
	 
	
	
	AbTaskItem item2;
	private void getMoreList(){
		item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			
			@Override
			public void get() {
				// Example with pageSize 10: after the first page, currentPage goes from 0 to 10,
				// then to 20.
				currentPage = currentPage +pageSize ;
				mList = CMApplication.cRequest.getPartybuild(CMApplication.preferences.getString("communityId"), id,
						"" + currentPage,"" + pageSize);
				if (mList == null || mList.size() == 0) {
					// A null or empty batch rolls the offset back, so the next load-more asks for
					// the same offset again.
					currentPage = currentPage - pageSize;
				}
			}
			
			@Override
			public void update() {
				
				LoadDialog.dismiss(getActivity());
				
				if (mList != null && mList.size() > 0) {
					mNewsList.addAll(mList);
					mAdapter = new CommunityPartybuildListAdapter(mNewsList,
							getActivity(), 0, id);
					mAbPullListView.setAdapter(mAdapter);					
					// Moves the list near where the new rows begin; after loading offset 10 it
					// selects position 9.
					mAbPullListView.setSelection(currentPage - 1);
					mAdapter.notifyDataSetChanged();
					mList.clear();
				}else {
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
				}
				mAbPullListView.stopLoadMore();
			}
			
		};
	}
	
	
	public int firstVisible = 0;
	public int visibleCount = 0;
	public int totalCount = 0;
	
	/**
	 * Messages with what 1 redraw the current adapter; all others are ignored.
	 */
	public class UpdateFavorableUI extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				mAdapter.notifyDataSetChanged();
			}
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
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Passed on every scroll callback, before the early return below.
		mAbPullListView.setTotalItemCount(totalItemCount);
		
		// The three fields are updated only when the first visible position changes, so
		// autoPlayVideo reads the counts from that moment.
		if (this.firstVisible == firstVisibleItem) {
			return;
		} else {
			this.firstVisible = firstVisibleItem;
			this.visibleCount = visibleItemCount;
			this.totalCount = totalItemCount;
		}
		
	}
	
	
	/**
	 * Walks the visible children in order and acts on the first one whose video player is shown
	 * and fully on screen. A fully visible player in normal or error state is started by clicking
	 * its start button and stored in the shared VideoPlaying; a player already in another state is
	 * left alone. In both cases the method returns at that child. If no child qualifies, every
	 * video is released and VideoPlaying is cleared.
	 */
	void autoPlayVideo(AbsListView view) {
		Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  "+ visibleCount + "totalCount =  "+ totalCount);
		for (int i = 0; i < visibleCount; i++) {
			
			if (view == null || view.getChildAt(i)==null||view.getChildAt(i).findViewById(R.id.videoplayer) == null||view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility()!=View.VISIBLE) {
				continue;
			}
			
			JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
			
			Rect rect = new Rect();
			jcVideoPlayerStandard.getLocalVisibleRect(rect);
			
			int videoheight3 = jcVideoPlayerStandard.getHeight();

			
			Log.e("videoTest", "i="+i + "===" + "videoheight3:" + videoheight3 +"===rect.top:" + (rect.top) + "===rect.bottom:"+ (rect.bottom));
			// The local visible rect spans 0 to the full height only when no part of the player is
			// clipped; for example, a 200-pixel player scrolled 30 pixels off the top gives top 30
			// and fails the test.
			if (rect.top == 0 && rect.bottom == videoheight3) {
				if (jcVideoPlayerStandard.currentState == JCVideoPlayerStandard.CURRENT_STATE_NORMAL
						|| jcVideoPlayerStandard.currentState == JCVideoPlayerStandard.CURRENT_STATE_ERROR) {
					Log.e("videoTest", "" + jcVideoPlayerStandard.currentState + "======================performClick======================");
					jcVideoPlayerStandard.startButton.performClick();
					
					CMApplication.purseApp.VideoPlaying = jcVideoPlayerStandard;
					
				}
				
				return;
			}
			
		}
		Log.e("videoTest", "======================releaseAllVideos=====================");
		JCVideoPlayer.releaseAllVideos();
		CMApplication.purseApp.VideoPlaying = null;
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		parent.getId();
	}
	
	
	int index = 0;
	@Override
	public void onStop() {
		super.onStop();
		// Stopping the fragment ends any playback and clears the app-wide VideoPlaying reference
		// that autoPlayVideo sets.
		JCVideoPlayer.releaseAllVideos();
		CMApplication.purseApp.VideoPlaying = null;
	}
	
}
