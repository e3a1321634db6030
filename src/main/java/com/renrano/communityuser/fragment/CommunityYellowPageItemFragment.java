/*
 * Shows one yellow-page category's YellowPageModels rows in a pull-to-refresh list, paged by row
 * offset and filtered by a keyword, the stored token and the stored lon and lat. Each onResume
 * re-reads the arguments and the fetched-id list, then, unless the static skip fields hold it
 * back, rebuilds the refresh and load-more task items and runs the refresh. The refresh goes to
 * the network the first time an id is seen or on pull-to-refresh, and otherwise decodes the page
 * cached under "yellowPageBean"+id; load-more appends the next page.
 */
package com.renrano.communityuser.fragment;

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
import com.renrano.communityuser.adapter.CommunityYellowPageListAdapter;
import com.renrano.communityuser.bean.YellowPageModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import java.util.ArrayList;
import java.util.List;

public class CommunityYellowPageItemFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private String id,name;
	private AbPullListView mAbPullListView;
	private CommunityYellowPageListAdapter mAdapter;
	private AbTaskQueue mAbTaskQueue = null;
	/** 起始位置 */
	private int currentPage = 0;
	/** 一页多少条数据 */
	private int pageSize = 10;
	private String keyword;


	private List<YellowPageModels> mList = new ArrayList<YellowPageModels>();
	/**
	 * Rows the adapter shows; a refresh replaces them and load-more appends to them.
	 */
	private List<YellowPageModels> mNewsList = new ArrayList<YellowPageModels>();
	int isView=0;
	/** 已加载过的分类id，逗号分隔 */
	String ids1="";
public UpdateFavorableUI updateUI;
	/**
	 * Static, so shared by every instance: a resume whose id equals id1 skips loading and resets
	 * nochange.
	 */
	public static String id1="";
	/**
	 * While nonzero, a resume for any id other than id1 loads nothing; only a resume with id equal
	 * to id1 sets it back to 0.
	 */
	public static int nochange=0;
	/**
	 * Set to 1 by pull-to-refresh so item1 queries the network even for a cached id; update()
	 * resets it.
	 */
	int change=0;
	int index=0;
	private LinearLayout ll_no;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_community_partybuild,
				container, false);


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



		// Read here rather than in onCreateView, so the arguments and the fetched-id list are read
		// again on each resume.
		Bundle BD=getArguments();
		id=BD.getString("id");
		index=BD.getInt("index");
		name=BD.getString("name");
		keyword=BD.getString("keyword");
		// Comma-joined ids already fetched. The check matches whole entries between commas.
		ids1=CMApplication.preferences.getString("idsYellowPage");
		// Example: with id1 "5" and nochange 1, resuming id "5" skips the load and sets nochange
		// to 0, while resuming id "7" does nothing; with nochange 0, id "7" loads.
		if(nochange==0&&!id.equals(id1)){


		if(!(","+ids1).contains(","+id+",")){
			mAbPullListView.setVisibility(View.GONE);
			LoadDialog.show(getActivity());
		}
		// Listener and task items must be built before item1 runs; a skipped resume rebuilds none
		// of them.
		refreshListView();
		getRefreshData();
		getMoreList();
		mAbTaskQueue.execute(item1);
	}else if (id.equals(id1)){
			nochange=0;
		}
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

				// Every refresh restarts at offset 0 and drops the load-more position.
				currentPage = 0;
				// 首次加载或下拉刷新时请求网络，否则读取本地缓存
				if(!(","+ids1).contains(","+id+",")){
					mList = CMApplication.cRequest.getYellowpageById(
							CMApplication.preferences.getString("token"),
							id,CMApplication.preferences.getString("lon"),CMApplication.preferences.getString("lat"),
							currentPage + "", pageSize +"",keyword);
					// The id is stored only after a network load that returned. From then on, plain
					// refreshes read "yellowPageBean"+id.
					if (mList != null) {
						ids1+=id+",";
						CMApplication.preferences.saveString("idsYellowPage",ids1);
					}}
				else {
					if(change==1){
						mList = CMApplication.cRequest.getYellowpageById(
								CMApplication.preferences.getString("token"),
								id,CMApplication.preferences.getString("lon"),CMApplication.preferences.getString("lat"),
								currentPage + "", pageSize +"",keyword);

					}else {
						String json = CMApplication.preferences.getString("yellowPageBean" + id);
						Gson gson = new Gson();
						mList = gson.fromJson(json, new TypeToken<List<YellowPageModels>>() {
						}.getType());
					}
				}
			}

			@Override
			public void update() {

				mNewsList.clear();
				// Written before mList is cleared, so the cache gets the page just loaded; pages
				// from load-more never reach it.
				CMApplication.preferences.saveString("yellowPageBean" + id, new Gson().toJson(mList));
				mAbPullListView.setVisibility(View.VISIBLE);
				LoadDialog.dismiss(getActivity());


				if (mList!=null&& mList.size()>0){
					ll_no.setVisibility(View.GONE);
					mNewsList.addAll(mList);
					mAdapter = new CommunityYellowPageListAdapter(
							mNewsList, getActivity(),0,id);
					mAbPullListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

					mList.clear();
				}else{
					// mNewsList was cleared above, so an existing adapter redraws as empty while
					// the empty-state layout appears.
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

				// Row offset goes 0, 10, 20, and so on. It is restored if the request returns
				// nothing.
				currentPage += pageSize;
				mList = CMApplication.cRequest.getYellowpageById(
						CMApplication.preferences.getString("token"),
						id,CMApplication.preferences.getString("lon"),CMApplication.preferences.getString("lat"),
						currentPage + "", pageSize +"",keyword);
				if (mList == null || mList.size() == 0) {
					currentPage -= pageSize;
				}

			}

			@Override
			public void update() {
				LoadDialog.dismiss(getActivity());
				if (mList!=null&& mList.size()>0){
					mNewsList.addAll(mList);
					mAdapter = new CommunityYellowPageListAdapter(mNewsList, getActivity(),0,id);
					mAbPullListView.setAdapter(mAdapter);
					// Example: after the second page currentPage is 10, so position 9 is selected
					// instead of the top of the new adapter.
					mAbPullListView.setSelection(currentPage-1);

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
	public void onStop() {
		super.onStop();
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
