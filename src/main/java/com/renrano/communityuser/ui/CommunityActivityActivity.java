/*
 * Shows a community's activities and votes in two tabs of a pull-to-refresh list, with a banner
 * for a featured activity above the list. Two task items drive the data: item1 fetches the first
 * page for the current tab and item2 fetches the next page. Both store the response in the shared
 * communityActivityBean in get() and read it back in update(). Each tab's first page is kept in
 * its own list, so switching back to that tab redraws it without a request. Every adapter built
 * here is built over mNewsList. The pull listener and both task items must exist before item1 is
 * run.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityActivityListAdapter;
import com.renrano.communityuser.adapter.LBViewPageAdapter;
import com.renrano.communityuser.bean.ActivityModels;
import com.renrano.communityuser.bean.CommunityActivityBean;
import com.renrano.communityuser.bean.StarActivityBean;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;
import com.renrano.communityuser.view.AppAutoScrollViewPager;
import com.renrano.communityuser.view.MyScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CommunityActivityActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private CommunityActivityActivity mActivity;
	private LinearLayout back_layout;
	private AbPullListView mAbPullListView;
	private AtomicInteger what;
	private AppAutoScrollViewPager mVPAD;
	private CommunityActivityBean communityActivityBean;
	private StarActivityBean starActivity;
	private TextView tab_tv_12;
	private TextView tab_tv_22;
	private View tab_v_12;
	private View tab_v_22;
	AbTaskItem item1;
	AbTaskItem item2;
	public UpdateFavorableUI updateUI;

	private AbTaskQueue mAbTaskQueue = null;
	/**
	 * Row offset sent to the server, not a page number. It grows by pageSize for each page loaded
	 * and goes back to 0 on refresh or on a tab change.
	 */
	private int currentPage = 0;
	private int pageSize = 5;
	private LinearLayout ll_no;
	/**
	 * Raw row lists from the last response for tab 0 and tab 1. Each is cleared once its rows have
	 * been copied out.
	 */
	private List<ActivityModels> mList1 = new ArrayList<ActivityModels>();
	private List<ActivityModels> mList2 = new ArrayList<ActivityModels>();
	/**
	 * Rows currently on screen.
	 */
	private ArrayList<ActivityModels> mNewsList = new ArrayList<ActivityModels>();
	/**
	 * First page of each tab, kept so a tab switch can redraw without fetching.
	 */
	private ArrayList<ActivityModels> mNewsList1 = new ArrayList<ActivityModels>();
	private ArrayList<ActivityModels> mNewsList2 = new ArrayList<ActivityModels>();
	private CommunityActivityListAdapter mAdapter;
	// Layout
	private RelativeLayout rl_tab_12, rl_tab_22;// 顶部导航栏

	/**
	 * Selected tab: 0 for activities, 1 for votes. The same value is also passed to getActivity as
	 * the second argument.
	 */
	private int tab = 0;

	/**
	 * Shared by all instances, so banner images are cached in memory and on disk.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.build();
	private List<StarActivityBean> aList = new ArrayList<StarActivityBean>();
	private LinearLayout ll_net;
	private MyScrollView myScrollView;
	private int firsr = 0;
	private int tabLayoutTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_activity);
		// The queue and mActivity must be set before initViews, which shows the loading dialog
		// with mActivity and runs item1 on the queue.
		mAbTaskQueue = AbTaskQueue.getInstance();
		updateUI = new UpdateFavorableUI();
		/** i的默认值就是0 */
		what = new AtomicInteger();
		mActivity = CommunityActivityActivity.this;
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);

		mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
		mVPAD = (AppAutoScrollViewPager) findViewById(R.id.vp_main);
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		mAbPullListView.setPullRefreshEnable(true);
		mAbPullListView.setPullLoadEnable(true);
		mAbPullListView.setSourceFlag(true);
		// 顶部导航栏
		rl_tab_12 = (RelativeLayout) findViewById(R.id.rl_tab_12);
		rl_tab_22 = (RelativeLayout) findViewById(R.id.rl_tab_22);
		tab_tv_12 = (TextView) findViewById(R.id.tab_tv_12);
		tab_tv_22 = (TextView) findViewById(R.id.tab_tv_22);
		tab_v_12 = findViewById(R.id.tab_v_12);
		tab_v_22 = findViewById(R.id.tab_v_22);

		// These three calls build the pull listener and both task items. item1 is null until
		// getRefreshData runs, so they must come before execute.
		refreshListView();
		getRefreshData();
		getMoreList();
		if (AbAppUtil.isNetworkAvailable(this)) {
			// 有网络获取网络数据
			LoadDialog.show(mActivity);
			// The list stays hidden until the first refresh update makes it visible.
			mAbPullListView.setVisibility(View.GONE);

			mAbTaskQueue.execute(item1);
		} else {
			// 无网络提示
			ll_net.setVisibility(View.VISIBLE);
			showToast("请检查网络");
			// No first load runs to end the first-load mode, so it ends here and pulls are taken.
			mAbPullListView.setSourceFlag(false);
		}

		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		// 顶部导航栏也的点击事件
		rl_tab_12.setOnClickListener(this);
		rl_tab_22.setOnClickListener(this);
		tab_tv_12.setOnClickListener(this);
		tab_tv_22.setOnClickListener(this);
		tab_v_12.setOnClickListener(this);
		tab_v_22.setOnClickListener(this);
		mAbPullListView.setOnItemClickListener(this);

		initActions();
	}

	@Override
	protected void initActions() {
		tab_tv_12.setText("社区活动");
		tab_tv_22.setText("投票选举");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.rl_tab_1:
		case R.id.rl_tab_12:
		case R.id.tab_v_1:
		case R.id.tab_v_12:
		case R.id.tab_tv_1:
		case R.id.tab_tv_12:// 社区活动
			// With the offset reset, the next load-more asks for offset 5 again.
			tab = 0;
			currentPage = 0;

			// The selected tab gets dark text at size 15 and its underline; the other tab gets
			// grey text at size 13 with no underline.
			tab_tv_12.setTextColor(getResources().getColor(R.color.black_333333));
			tab_tv_12.setTextSize(15);
			tab_v_12.setVisibility(View.VISIBLE);

			tab_tv_22.setTextColor(getResources().getColor(R.color.grey_949494));
			tab_tv_22.setTextSize(13);
			tab_v_22.setVisibility(View.GONE);

			mAbPullListView.setSelection(0);

			// A cached first page is shown at once with no request. Only when the cache is empty
			// are the task items rebuilt and item1 run.
			if (mNewsList1.size() > 0) {
				mNewsList.clear();
				ll_no.setVisibility(View.GONE);
				mNewsList.addAll(mNewsList1);
				mAdapter = new CommunityActivityListAdapter(mNewsList, mActivity,
						tab);
				mAbPullListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				if (AbAppUtil.isNetworkAvailable(this)) {
					// 有网络获取网络数据
					LoadDialog.show(mActivity);
					refreshListView();
					getRefreshData();
					getMoreList();
					mAbTaskQueue.execute(item1);
				} else {
					// 无网络提示
					ll_net.setVisibility(View.VISIBLE);
					showToast("请检查网络");
				}
			}
			
			break;
		case R.id.rl_tab_2:
		case R.id.rl_tab_22:
		case R.id.tab_v_2:
		case R.id.tab_v_22:
		case R.id.tab_tv_2:
		case R.id.tab_tv_22:// 投票选举
			tab = 1;
			currentPage = 0;
			tab_tv_12.setTextColor(getResources().getColor(R.color.grey_949494));
			tab_tv_12.setTextSize(13);
			tab_v_12.setVisibility(View.GONE);

			tab_tv_22.setTextColor(getResources().getColor(R.color.black_333333));
			tab_tv_22.setTextSize(15);
			tab_v_22.setVisibility(View.VISIBLE);

			mAbPullListView.setSelection(0);

			if (mNewsList2.size() > 0) {
				mNewsList.clear();
				ll_no.setVisibility(View.GONE);
				mNewsList.addAll(mNewsList2);
				mAdapter = new CommunityActivityListAdapter(mNewsList, mActivity,
						tab);
				mAbPullListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				if (AbAppUtil.isNetworkAvailable(this)) {
					// 有网络获取网络数据
					LoadDialog.show(mActivity);
					refreshListView();
					getRefreshData();
					getMoreList();
					mAbTaskQueue.execute(item1);
				} else {
					// 无网络提示
					ll_net.setVisibility(View.VISIBLE);
					showToast("请检查网络");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Pull down runs item1 and pull up runs item2. The listener reads these fields when it fires,
	 * so the items rebuilt later by a tab click are the ones it runs.
	 */
	private void refreshListView() {
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}

			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}

		});
	}

	private void getRefreshData() {
		// 刷新
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			// Tab at request time. update compares it so that a response for a tab the user has
			// left is dropped.
			private int reqTab;

			@Override
			public void get() {
				reqTab = tab;
				currentPage = 0;
				communityActivityBean = CMApplication.cRequest.getActivity(
						CMApplication.preferences.getString("communityId"), tab + "",
						currentPage + "", pageSize + "");
			}

			@Override
			public void update() {
				// If the user switched tabs while the request ran, only the dialog and the refresh
				// indicator are cleared, and the rows already shown stay in place.
				if (reqTab != tab) {
					LoadDialog.dismiss(mActivity);
					mAbPullListView.stopRefresh();
					return;
				}
				// Cleared first so a refresh replaces the rows rather than appending to them.
				mNewsList.clear();
				LoadDialog.dismiss(mActivity);
				mAbPullListView.setVisibility(View.VISIBLE);
				firsr = 1;
				if (tab == 0) {
					mList1 = communityActivityBean.getActivityModels();
					if (mList1 != null && mList1.size() > 0) {
						mNewsList1.clear();
						ll_no.setVisibility(View.GONE);
						// The rows are copied into both the shown list and the tab cache, so
						// clearing mList1 afterwards leaves both lists intact.
						mNewsList.addAll(mList1);
						mNewsList1.addAll(mList1);
						mAdapter = new CommunityActivityListAdapter(mNewsList,
								mActivity, tab);
						mAbPullListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();

						mList1.clear();
					} else {
						// With no rows, mNewsList stays empty under a new adapter and ll_no is
						// shown in place of the list.
						mList1 = new ArrayList<ActivityModels>();
						ActivityModels mc = new ActivityModels();
						mc.setId("-1");
						mList1.add(mc);
						mAdapter = new CommunityActivityListAdapter(mNewsList,
								mActivity, tab);
						mAbPullListView.setAdapter(mAdapter);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						ll_no.setVisibility(View.VISIBLE);
					}
				} else {
					mList2 = communityActivityBean.getVoteModels();
					if (mList2 != null && mList2.size() > 0) {
						mNewsList2.clear();
						ll_no.setVisibility(View.GONE);
						mNewsList.addAll(mList2);
						mNewsList2.addAll(mList2);
						mAdapter = new CommunityActivityListAdapter(mNewsList,
								mActivity, tab);
						mAbPullListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();

						mList2.clear();
					} else {
						mList2 = new ArrayList<ActivityModels>();
						ActivityModels mc = new ActivityModels();
						mc.setId("-1");
						mList2.add(mc);
						mAdapter = new CommunityActivityListAdapter(mNewsList,
								mActivity, tab);
						mAbPullListView.setAdapter(mAdapter);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						ll_no.setVisibility(View.VISIBLE);
					}
				}
				// The banner is rebuilt for each response that carries a featured activity;
				// otherwise the old banner stays.
				starActivity = communityActivityBean.getStarActivity();
				if (starActivity != null) {
					starActivityList(starActivity);
				}

				mAbPullListView.stopRefresh();
			}

		};
	}

	private void getMoreList() {
		// 加载
		item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void get() {
				// The offset moves forward before the request is sent and back if the page is empty.
				// With pageSize 5, the second page is requested with offset 5.
				currentPage = currentPage + pageSize;
				communityActivityBean = CMApplication.cRequest.getActivity(
						CMApplication.preferences.getString("communityId"), tab + "",
						currentPage + "", pageSize + "");
				// The page is read from the same tab that update will read. A null response counts
				// as an empty page.
				List<ActivityModels> more = communityActivityBean == null ? null : tab == 0
						? communityActivityBean.getActivityModels() : communityActivityBean.getVoteModels();
				// An empty page rolls the offset back. For example, offset 5 returns nothing, so
				// it goes back to 0, and the next pull asks for offset 5 again.
				if (more == null || more.size() == 0) {
					currentPage = currentPage - pageSize;
				}
			}

			@Override
			public void update() {
				LoadDialog.dismiss(mActivity);
				if (tab == 0) {
					mList1 = communityActivityBean.getActivityModels();
					if (mList1 != null && mList1.size() > 0) {
						// Appended rows go only to mNewsList, so the tab cache keeps just the
						// first page.
						mNewsList.addAll(mList1);
						mAdapter = new CommunityActivityListAdapter(mNewsList,
								mActivity, tab);
						mAbPullListView.setAdapter(mAdapter);
						// Jumps to the row before the new offset: after fetching offset 10, the
						// list moves to position 9.
						mAbPullListView.setSelection(currentPage - 1);
						mAdapter.notifyDataSetChanged();

						mList1.clear();
					} else {
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					mList2 = communityActivityBean.getVoteModels();
					if (mList2 != null && mList2.size() > 0) {
						mNewsList.addAll(mList2);
						mAdapter = new CommunityActivityListAdapter(mNewsList,
								mActivity, tab);
						mAbPullListView.setAdapter(mAdapter);
						mAbPullListView.setSelection(currentPage - 1);
						mAdapter.notifyDataSetChanged();

						mList2.clear();
					} else {
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				starActivity = communityActivityBean.getStarActivity();
				if (starActivity != null) {
					starActivityList(starActivity);
				}
				mAbPullListView.stopLoadMore();
			}

		};
	}

	/**
	 * Builds one banner image for the given featured activity from BASEIMG_URL plus its image
	 * path, then puts it in the auto-scroll pager. aList is cleared first, so the banner never
	 * holds more than this one item. If building the view throws, the trace is printed and the
	 * pager still gets an adapter over whatever views were made.
	 */
	public void starActivityList(StarActivityBean starActivity2) {
		List<View> listViews = new ArrayList<View>();
		aList.clear();
		aList.add(starActivity2);
		try {
			for (int i = 0; i < aList.size(); i++) {
				ImageView img = new ImageView(mActivity);
				ImageLoader.getInstance().displayImage(
						AbConstant.BASEIMG_URL
								+ aList.get(i).getImgUrl(), img, mOptions);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				listViews.add(img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mVPAD.setAdapter(new LBViewPageAdapter(mActivity, listViews, aList, 1));
		mVPAD.startAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On every return to the screen, the network notice follows inspectNet, so it hides once
		// the network is back.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		switch (parent.getId()) {
		case R.id.lv_main:
			// The tab picks the detail screen, activity or vote, and both screens get the row id
			// as the "id" extra.
			if (tab == 0) {// 社区活动详情
				Intent intent = new Intent(mActivity,
						CommunityActivityViewActivity.class);
				// position - 1 maps a list position to an index in mNewsList, so list position 1
				// opens row 0.
				intent.putExtra("id", mNewsList.get(position - 1).getId());
				startActivity(intent);
			} else {// 投票详情
				Intent intent = new Intent(mActivity,
						CommunityActivityVoteViewActivity.class);
				intent.putExtra("id", mNewsList.get(position - 1).getId());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * A message with what equal to 1 redraws the current adapter; any other value is ignored.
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
}
