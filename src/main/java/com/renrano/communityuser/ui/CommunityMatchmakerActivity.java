/*
 * Shows a community matchmaking screen with two lists: a pull-to-refresh list of singles fetched
 * in blocks of ten, and, inside that list's header, a second list loaded once for the stored
 * community. The paged list is driven by two task items on a shared queue. item1 reloads from
 * offset zero and item2 appends the next block, and both fetch into mList before copying the rows
 * into mNewsList, which backs the adapter. Both task items must be built before the first execute,
 * and the pull listener reads the item fields each time it fires. Network state decides whether
 * the first load runs or the offline banner shows.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityMatchmakerListAdapter;
import com.renrano.communityuser.adapter.CommunityMatchmakerWomenListAdapter;
import com.renrano.communityuser.bean.MatchmakerModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 邻里红娘
 */
public class CommunityMatchmakerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private View headerView;
	private CommunityMatchmakerActivity mActivity;
	private LinearLayout back_layout,ll_no,ll_no1,ll_net;
	private TextView title_name;
	private AbPullListView mAbPullListView;
	private ListView lv_main;
	private CommunityMatchmakerListAdapter mAdapter;

	private AbTaskQueue mAbTaskQueue = null;
	AbTaskItem item1;
	AbTaskItem item2;
	/**
	 * An item offset, not a page number: it advances by pageSize, so successive loads request
	 * offsets 0, 10 and 20.
	 */
	private int currentPage = 0;
	private int pageSize = 10;

	/**
	 * Holds only the batch from the latest request; each update copies it into mNewsList and then
	 * clears it.
	 */
	private List<MatchmakerModels> mList = new ArrayList<MatchmakerModels>();
	/**
	 * Every row shown so far; each adapter is built over this list.
	 */
	private ArrayList<MatchmakerModels> mNewsList = new ArrayList<MatchmakerModels>();

	private String json;
	private TextView tv_more;

	private List<MatchmakerModels> matchmakerModelsList;
	private CommunityMatchmakerWomenListAdapter matchmakerWomenListAdapter;
	public UpdateFavorableUI updateUI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_matchmaker);
		
		// 初始化任务队列
		mAbTaskQueue = AbTaskQueue.getInstance();
		updateUI = new UpdateFavorableUI();
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net=(LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
		headerView = (getLayoutInflater().inflate(
				R.layout.layout_community_matchmaker, null));
		ll_no = (LinearLayout) headerView.findViewById(R.id.ll_no);
		ll_no1 = (LinearLayout) headerView.findViewById(R.id.ll_no1);
		tv_more = (TextView) headerView.findViewById(R.id.tv_more);
		lv_main = (ListView) headerView.findViewById(R.id.lv);

		mAbPullListView.setPullRefreshEnable(true);
		mAbPullListView.setPullLoadEnable(true);
		mAbPullListView.setSourceFlag(true);
		mAbPullListView.addHeaderView(headerView);

		// refreshListView only registers callbacks, which read item1 and item2 when they fire;
		// those fields stay null until getRefreshData and getMoreList run, and both must run
		// before item1 is executed below.
		refreshListView();
		getRefreshData();
		getMoreList();
		if (AbAppUtil.isNetworkAvailable(this)) {
			LoadDialog.show(mActivity);
			// The list stays hidden until item1's update dismisses the dialog and shows it again.
			mAbPullListView.setVisibility(View.GONE);
			// 加载第一页
			mAbTaskQueue.execute(item1);
		} else {
			ll_net.setVisibility(View.VISIBLE);
			showToast("请检查网络");
			// No first load runs to end the first-load mode, so it ends here and pulls are taken.
			mAbPullListView.setSourceFlag(false);
		}
		
		// The header list loads separately from the paged list, with its own network check and its
		// own progress dialog.
		loadingData();
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		
		tv_more.setOnClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {
		this.title_name.setText("社区红娘");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		
		case R.id.tv_more:
			startActivity(new Intent(mActivity,CommunityMatchmakerWomenActivity.class));
			break;
		}
	}

	// 获取数据
		private void loadingData() {
			if (AbAppUtil.isNetworkAvailable(this)) {
				new ThreadWithProgressDialog().Run(mActivity, new CommunityMatchmakerActivity.loaddata(),
						"亲，正在努力加载...");
			} else {
				showToast("亲，请检查您的网络设置");
			}
		}

		// 设置下拉刷新与加载更多监听
		private void refreshListView() {
			mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {

				@Override
				public void onRefresh() {
					mAbTaskQueue.execute(item1);
				}

				@Override
				public void onLoadMore() {
					mAbTaskQueue.execute(item2);
				}
			});
		}

		// 刷新列表
		private void getRefreshData() {
			item1 = new AbTaskItem();
			item1.listener = new AbTaskListener() {

				@Override
				public void get() {
					// A refresh always restarts at offset 0, so the next load-more continues from
					// the first block.
					currentPage = 0;
					// No particular matchmaker (womenId ""): the singles of every matchmaker.
					mList = CMApplication.cRequest.getMatchmakerWomenResource(
							CMApplication.preferences
									.getString("token"), "", "0",
							currentPage + "", pageSize + "");
				}

				@Override
				public void update() {
					// Clearing here makes a refresh replace the shown rows instead of appending to
					// them.
					mNewsList.clear();
					LoadDialog.dismiss(mActivity);
					mAbPullListView.setVisibility(View.VISIBLE);
					if (mList != null && mList.size() > 0) {
						ll_no1.setVisibility(View.GONE);
						mNewsList.addAll(mList);
						mAdapter = new CommunityMatchmakerListAdapter(mNewsList, mActivity,0);
						mAbPullListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						mList.clear();
					} else {
						// With no rows, the adapter is built over the empty mNewsList and the
						// header's ll_no1 message is shown; the -1 entry goes only into mList.
						mList = new ArrayList<MatchmakerModels>();
						MatchmakerModels am =new MatchmakerModels();
						am.setId(-1+"");
						mList.add(am);
						mAdapter = new CommunityMatchmakerListAdapter(mNewsList, mActivity,0);
						mAbPullListView.setAdapter(mAdapter);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						ll_no1.setVisibility(View.VISIBLE);
					}
					// Ends the pull-refresh indicator in both branches.
					mAbPullListView.stopRefresh();
				}
			};
		}

		// 加载更多
		private void getMoreList() {
			item2 = new AbTaskItem();
			item2.listener = new AbTaskListener() {

				@Override
				public void get() {
					// After a refresh at 0, the first load-more asks for offset 10 and the next
					// one asks for 20.
					currentPage += pageSize;
					mList = CMApplication.cRequest.getMatchmakerWomenResource(
							CMApplication.preferences
									.getString("token"), "", "0",currentPage
									+ "", pageSize + "");
					// A null or empty batch undoes the step, so the next load-more asks for the
					// same offset again.
					if (mList == null || mList.size() == 0) {
						currentPage -= pageSize;
					}
				}

				@Override
				public void update() {
					LoadDialog.dismiss(mActivity);
					if (mList != null && mList.size() > 0) {
						mNewsList.addAll(mList);
						mAdapter = new CommunityMatchmakerListAdapter(mNewsList, mActivity,0);
						mAbPullListView.setAdapter(mAdapter);
						// A new adapter is set, so the list is scrolled back toward the old end;
						// for example, after the first load-more (offset 10) it goes to position
						// 9.
						mAbPullListView.setSelection(currentPage - 1);
						mAdapter.notifyDataSetChanged();
						mList.clear();
					} else {
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
					// Stops the load-more indicator even when nothing arrived.
					mAbPullListView.stopLoadMore();
				}
			};
		}
		
		
		@Override
		protected void onResume() {
			super.onResume();
			 // The network is re-checked on every resume, so the banner hides once connectivity
			 // returns.
			 if(!inspectNet()){
				 ll_net.setVisibility(View.VISIBLE);
			 }else{
				 ll_net.setVisibility(View.GONE);
			 }
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.lv:
				
				break;
			default:
				break;
			}
		}

		// 更新UI
		public class UpdateFavorableUI extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1: {
					mAdapter.notifyDataSetChanged();
					break;
				}

				default:
					break;
				}
			}
		}
		
		/**
		 * TaskMain fetches with the stored token and communityId; OnTaskDone then fills the
		 * header's inner list, or shows ll_no when the result is null or empty, and prints any
		 * exception instead of throwing it.
		 */
		class loaddata implements ThreadWithProgressDialogTask {

			@Override
			public boolean TaskMain() {
				matchmakerModelsList=CMApplication.cRequest.getMatchmakerHomeWomen( CMApplication.preferences
						.getString("token"), CMApplication.preferences
						.getString("communityId"));
				return true;
			}
			@Override
			public boolean OnTaskDone() {
				try {
					if (matchmakerModelsList != null && !matchmakerModelsList.equals("")
							&& matchmakerModelsList.size() > 0) {
						ll_no.setVisibility(View.GONE);
						matchmakerWomenListAdapter=new CommunityMatchmakerWomenListAdapter(matchmakerModelsList, mActivity,0);
						lv_main.setAdapter(matchmakerWomenListAdapter);
					} else {
						ll_no.setVisibility(View.VISIBLE);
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
