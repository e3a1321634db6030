/*
 * Shows a paged list of party-building vote items for the id in the fragment arguments and opens a
 * vote detail screen when a row is tapped. onResume builds item1 for the first page and item2 for
 * the next page, then runs item1 on the shared AbTaskQueue; the pull listeners rerun both items
 * later. First pages are cached as JSON in preferences under a key for each id. A comma-joined id
 * list stored under idsPartybuildvote decides between the cache and the network. The static change
 * field carries both the forced-refresh flag and the return-from-detail flag across all instances.
 */
package com.renrano.communityuser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrano.communityuser.BaseFragment;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityPartybuildVoteAdapter;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.ui.CommunityPartybuildVoteViewActivity;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import java.util.ArrayList;
import java.util.List;

public class CommunityPartybuildVoteItemFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private AbPullListView mAbPullListView;
	private LinearLayout ll_no;
	private CommunityPartybuildVoteAdapter mAdapter;
	private AbTaskQueue mAbTaskQueue = null;
	private int currentPage = 0;
	/**
	 * Offsets therefore step by 5: 0, 5, 10 and so on.
	 */
	private int pageSize = 5;
	private List<PartyBuildModels> mList = new ArrayList<>();
	private List<PartyBuildModels> mNewsList = new ArrayList<>();
	int isView = 0;
	
	String ids1 = "";
	//刷新
	public UpdateFavorableUI updateUI;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// v must hold the inflated root before initViews looks up views through it.
		v = inflater.inflate(R.layout.fragment_community_partybuildvote, container, false);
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
		mAbPullListView.setVisibility(View.GONE);
		initEvents();
	}
	@Override
	protected void initEvents() {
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
		
		ids1 = CMApplication.preferences.getString("idsPartybuildvote");
		
		// change == 2 means the user just came back from a vote detail screen, so the reload is
		// skipped where a list is already shown. Because change is static, that flag is shared by
		// every instance of this fragment, so a tab whose list is not shown yet still loads.
		if (change != 2 || mAbPullListView.getVisibility() != View.VISIBLE) {
			// Whole-id match on the comma-joined id list. The loading dialog appears only when
			// this id needs a network fetch.
			if (!("," + ids1).contains("," + id + ",")) {
				mAbPullListView.setVisibility(View.GONE);
				LoadDialog.show(getActivity());
			}
			// Both task items are built before item1 runs, because the listeners and the execute
			// call read item1 and item2.
			refreshListView();
			getRefreshData();
			getMoreList();
			mAbTaskQueue.execute(item1);
		}
	}
	
	
	//刷新数据
	private void refreshListView(){
		///////////设置监听器
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// Forces the next get to fetch from the network even for a cached id.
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
	 * 0 reads cached ids from preferences, 1 forces a fetch, and 2 is set by onItemClick before
	 * the detail screen opens. Any instance's refresh update resets it to 0; until then, a value
	 * of 2 keeps skipping the reload wherever the list is already visible.
	 */
	public static int change = 0;
	
	AbTaskItem item1;
	private void getRefreshData(){
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void get() {
				
				// Each refresh restarts paging at offset 0.
				currentPage = 0;
				if (!("," + ids1).contains("," + id + ",")) {
					mList = CMApplication.cRequest.getPartybuildVote(CMApplication.preferences.getString("communityId"), id,
							"" + currentPage,"" + pageSize);
					
					// The id is recorded only when the request returned a list, so a null result
					// is fetched from the network again next time.
					if (mList != null) {
						ids1 = ids1 + id + ",";
						CMApplication.preferences.saveString("idsPartybuildvote",ids1);
					}
				} else {
					if (change == 1) {
						mList = CMApplication.cRequest.getPartybuildVote(CMApplication.preferences.getString("communityId"), id,
								"" + currentPage,"" + pageSize);
					}else {
						String string = CMApplication.preferences.getString("partybuildvoteBean" + id);
						mList = new Gson().fromJson(string, new TypeToken<List<PartyBuildModels>>() {}.getType());
					}
				}
			}
			
			@Override
			public void update() {
				mNewsList.clear();
				// Written before the mList.clear call below, so the cache keeps the page just
				// shown.
				CMApplication.preferences.saveString("partybuildvoteBean" + id, new Gson().toJson(mList));
				mAbPullListView.setVisibility(View.VISIBLE);
				LoadDialog.dismiss(getActivity());
				if (mList != null && mList.size()>0) {
					ll_no.setVisibility(View.GONE);
					mNewsList.addAll(mList);
					mAdapter = new CommunityPartybuildVoteAdapter(mNewsList,
							getActivity(), 0);
					mAbPullListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					
					mList.clear();
				}else {
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					// mNewsList was cleared at the top of update, so notifying an existing adapter
					// empties the rows behind the empty view.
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
				currentPage = currentPage +pageSize ;
				mList = CMApplication.cRequest.getPartybuildVote(CMApplication.preferences.getString("communityId"), id,
						"" + currentPage,"" + pageSize);
				// A null or empty batch rolls the offset back, so the next load-more repeats the
				// same offset.
				if (mList == null || mList.size() == 0) {
					currentPage = currentPage - pageSize;
				}
			}
			
			@Override
			public void update() {
				
				LoadDialog.dismiss(getActivity());
				
				if (mList != null && mList.size() > 0) {
					mNewsList.addAll(mList);
					mAdapter = new CommunityPartybuildVoteAdapter(mNewsList,
							getActivity(), 0);
					mAbPullListView.setAdapter(mAdapter);
					// After loading offset 5 this selects position 4, near where the new rows
					// start.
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
	
	/**
	 * Redraws the current adapter on messages with what 1 and ignores all others.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int i = parent.getId();
		switch (i) {
			case R.id.lv_main:
				// Set before the detail activity starts, so onResume skips the reload when the
				// user returns to a list that is already shown.
				change = 2;
				Intent intent = new Intent(getActivity(), CommunityPartybuildVoteViewActivity.class);
				// The list position is reduced by one before indexing mNewsList, so position 1
				// maps to the first loaded item.
				intent.putExtra("id",mNewsList.get(position-1).getId());
				startActivity(intent);
				break;
			
			default:
				break;
		}
	}
	
	
	/**
	 * Static, so all instances share it and the last onResume to run decides its value.
	 */
	public static int index = 0;
	@Override
	public void onStop() {
		super.onStop();
	}
	
}
