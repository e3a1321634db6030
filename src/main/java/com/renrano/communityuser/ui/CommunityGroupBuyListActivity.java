/*
 * Shows a scrolling grid of group-buy goods with pull-to-refresh at the top and load-more at the
 * bottom. Two task items built in initViews run on the shared AbTaskQueue: item1 restarts from
 * offset 0 and replaces the list, and item2 appends from the current offset. In each task, get()
 * fetches into mList and update() moves the results into mNewsList, which backs the adapter.
 * currentPage is an item offset advanced by the number of items received.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityGroupBuyGoodsListdapter;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class CommunityGroupBuyListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
 PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private CommunityGroupBuyListActivity mActivity;
	private LinearLayout back_layout, ll_net,ll_no;
	private TextView title_name;
	/**
	 * Handler that refreshes the adapter when it receives a message whose what is 1.
	 */
	public UpdateFavorableUI updateUI;
	private AbTaskQueue mAbTaskQueue = null;
	private AppGridView mAbPullListView;
	private CommunityGroupBuyGoodsListdapter mAdapter;
	/**
	 * currentPage counts items, not pages: after a first load of 10 items it is 10, and the next
	 * request starts from "10".
	 */
	private int pageSize = 10, currentPage = 0;
	/**
	 * mList carries one response from get() to update(); mNewsList accumulates everything shown.
	 */
	private List<GroupBuyGoodsModels> mList = new ArrayList<GroupBuyGoodsModels>();
	private ArrayList<GroupBuyGoodsModels> mNewsList = new ArrayList<GroupBuyGoodsModels>();
    PullToRefreshView mPullToRefreshView;
	AbTaskItem item1, item2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_groupbuylist);
		mAbTaskQueue = AbTaskQueue.getInstance();
		updateUI = new UpdateFavorableUI();
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mAbPullListView = (AppGridView) findViewById(R.id.lv_main);
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		mAbPullListView.setFocusable(false);
		// The dialog stays up and the refresh view stays hidden until the first update() runs.
		LoadDialog.show(this);
		mPullToRefreshView.setVisibility(View.GONE);
		// Both items must be built before item1 is executed, and before any pull gesture can queue
		// item2.
		this.getRefreshData();
		this.getMoreList();
		mAbTaskQueue.execute(item1);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		mAbPullListView.setOnItemClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("排行榜");
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second before queuing item2, then ends the footer animation at once without
		// waiting for the request.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAbTaskQueue.execute(item2);
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAbTaskQueue.execute(item1);
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	private void getRefreshData() {
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void get() {
				// Resetting the offset makes a refresh start again from the first item.
				currentPage = 0;
				mList = CMApplication.cRequest.getGroupBuyHomeGoods(CMApplication.preferences.getString("token"),
						CMApplication.preferences.getString("communityId"), currentPage + "", pageSize + "");
			}

			@Override
			public void update() {
				// Clearing first makes a refresh replace the shown items rather than append to
				// them.
				mNewsList.clear();
				LoadDialog.dismiss(mActivity);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				if (mList != null && mList.size() > 0) {
					currentPage = currentPage + mList.size();
					ll_no.setVisibility(View.GONE);
					mNewsList.addAll(mList);
					mAdapter = new CommunityGroupBuyGoodsListdapter(mNewsList, mActivity,2);
					mAbPullListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					mList.clear();
				} else {
					if (null != mAdapter) {
						mAdapter.notifyDataSetChanged();
					}
					// An empty first page shows the empty view.
					ll_no.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	private void getMoreList() {
		item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void get() {
				// Unlike item1, keeps the current offset, so results continue after the items
				// already shown.
				mList = CMApplication.cRequest.getGroupBuyHomeGoods(CMApplication.preferences.getString("token"),
						CMApplication.preferences.getString("communityId"), currentPage + "", pageSize + "");
			}

			@Override
			public void update() {
				LoadDialog.dismiss(mActivity);
				if (mList != null && mList.size() > 0) {
					currentPage = currentPage + mList.size();
					mNewsList.addAll(mList);
					mAdapter = new CommunityGroupBuyGoodsListdapter(mNewsList, mActivity,2);
					mAbPullListView.setAdapter(mAdapter);
					// A new adapter is set on each load, so the grid scrolls to the last item.
					mAbPullListView.setSelection(mNewsList.size() - 1);
					mAdapter.notifyDataSetChanged();
					mList.clear();
				} else {
					if (null != mAdapter) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
	}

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
	public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
		int id = parent.getId();
		switch (id) {
		default:
			break;
		}
	}

	private void refreshListView() {
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
