/*
 * Shows the signed-in user's group-buy orders in four status tabs, with pull-to-refresh and paged
 * load-more. The "type" intent extra picks the starting tab. tabs() restyles the tab strip and,
 * when the network is up, builds a refresh task (item1) and a load-more task (item2), attaches
 * them to the pull list, and runs the refresh on the shared AbTaskQueue. In each task, get() fills
 * mList through CMApplication.cRequest and update() moves those rows into mNewsList and rebuilds
 * the adapter. currentPage holds the number of rows already loaded, not a page index.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityMeGroupBuyGoodsListdapter;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取团购列表页面
 *
 */
public class CommunityMeGroupBuyListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * title
	 */
	private LinearLayout back_layout, ll_net,ll_no,ll_item;
	private TextView title_name;
	/**
	 * tab
	 */
	private RelativeLayout  rl_tab_1;// 待付款Tab
	private RelativeLayout  rl_tab_2;// 待开团Tab
	private RelativeLayout  rl_tab_3;// 团购中Tab
	private RelativeLayout  rl_tab_4;// 已完成Tab
	private TextView tab_tv_1;// 待付款Text
	private TextView tab_tv_2;// 待开团Text
	private TextView tab_tv_3;// 团购中Text
	private TextView tab_tv_4;// 已完成Text
	private View tab_v_1;// 待付款View
	private View tab_v_2;// 待开团View
	private View tab_v_3;// 团购中View
	private View tab_v_4;// 已完成View
	/**
	 * Index of the selected tab, from 0 to 3. It is sent to the server as the order status and
	 * passed to the adapter; 0 is the 待付款 tab.
	 */
	private int tab = 0;
	private EditText  et_name;
	
	/**
	 * 列表
	 */
	private AbPullListView mAbPullListView;
	/**
	 * 适配器
	 */
	private CommunityMeGroupBuyGoodsListdapter mAdapter;
	/**
	 * 工作线程队列管理器
	 */
	private AbTaskQueue mAbTaskQueue = null;

	/**
	 * Lets the anonymous task listeners hand the activity to LoadDialog and to the adapter.
	 */
	private CommunityMeGroupBuyListActivity mActivity;
	/**
	 * 将执行的任务加入队列
	 */
	AbTaskItem item1,item2;
	/**
	 * Refreshes mAdapter when it gets message 1. It needs mAdapter to be set, and that happens
	 * only after a non-empty page has been shown.
	 */
	public UpdateFavorableUI updateUI;
	/**
	 *  已加载的条数
	 */
	private  int currentPage = 0;
	/**
	 * 每页取 条数
	 */
	private int pageSize = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_me_groupbuylist);
		// The queue and mActivity must be set before initViews(), because initViews() calls
		// tabs(), which shows LoadDialog for mActivity and executes on mAbTaskQueue.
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
		mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);

		ll_no=(LinearLayout)findViewById(R.id.ll_no);
		mAbPullListView.setFocusable(false);



		/**
		 * tab集合
		 */
		rl_tab_1=(RelativeLayout)findViewById(R.id.rl_tab_1);            //待付款Tab
		rl_tab_2=(RelativeLayout)findViewById(R.id.rl_tab_2);            //待开团Tab
		rl_tab_3=(RelativeLayout)findViewById(R.id.rl_tab_3);            //团购中Tab
		rl_tab_4=(RelativeLayout)findViewById(R.id.rl_tab_4);            //已完成Tab
		tab_tv_1=(TextView)findViewById(R.id.tab_tv_1);                  //待付款Text
		tab_tv_2=(TextView)findViewById(R.id.tab_tv_2);                  //待开团Text
		tab_tv_3=(TextView)findViewById(R.id.tab_tv_3);                  //团购中Text
		tab_tv_4=(TextView)findViewById(R.id.tab_tv_4);                  //已完成Text
		tab_v_1=(View)findViewById(R.id.tab_v_1);						 //待付款View
		tab_v_2=(View)findViewById(R.id.tab_v_2);						 //待开团View
		tab_v_3=(View)findViewById(R.id.tab_v_3);						 //团购中View
		tab_v_4=(View)findViewById(R.id.tab_v_4);						 //已完成View
		ll_item=(LinearLayout)findViewById(R.id.ll_item);
		//设置属性
		mAbPullListView.setPullRefreshEnable(true);
		mAbPullListView.setPullLoadEnable(true);

		mAbPullListView.setSourceFlag(true);
		
		//tab选项
		if ("1".equals(getIntent().getStringExtra("type"))){
			// The type extra maps straight onto the tab index. For example, "2" sets tab=2 and
			// selects the 团购中 tab.
			tab=1;
			tabs(tab);
		}else if ("2".equals(getIntent().getStringExtra("type"))){
			tab=2;
			tabs(tab);

		}else if ("3".equals(getIntent().getStringExtra("type"))){
			tab=3;
			tabs(tab);

		}else if ("0".equals(getIntent().getStringExtra("type"))){
			tab=0;
			tabs(tab);

		}else {
			// A missing or unknown type, including null, ends up on tab 0, the same as "0".
			tab=0;
			tabs(tab);
		}

		
		// initEvents() goes on to call initActions(), so this one call wires the listeners and
		// sets the title. tabs() above has already started the first fetch before any click
		// listener is attached.
		initEvents();
		
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);

		mAbPullListView.setOnItemClickListener(this);
		/**
		 * tab集合
		 */
		rl_tab_1.setOnClickListener(this);            //待付款Tab
		rl_tab_2.setOnClickListener(this);            //待开团Tab
		rl_tab_3.setOnClickListener(this);            //团购中Tab
		rl_tab_4.setOnClickListener(this);            //已完成Tab
		tab_tv_1.setOnClickListener(this);                  //待付款Text
		tab_tv_2.setOnClickListener(this);                  //待开团Text
		tab_tv_3.setOnClickListener(this);                  //团购中Text
		tab_tv_4.setOnClickListener(this);                  //已完成Text
		tab_v_1.setOnClickListener(this);						 //待付款View
		tab_v_2.setOnClickListener(this);						 //待开团View
		tab_v_3.setOnClickListener(this);						 //团购中View
		tab_v_4.setOnClickListener(this);						 //已完成View
		initActions();

	}

	@Override
	protected void initActions() {
		title_name.setText("订单列表");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.rl_tab_1:
			// The ids ending in 12 also select tab 0, like the first tab's views.
			case R.id.rl_tab_12:
			case R.id.tab_tv_1:
			case R.id.tab_tv_12:
			case R.id.tab_v_1:
			case R.id.tab_v_12:
				// Every selection calls tabs(), which fetches again from offset 0, even when the
				// tab that is already selected is tapped.
				tab=0;
				tabs(tab);
			break;
			case R.id.rl_tab_2:
			case R.id.tab_tv_2:
			case R.id.tab_v_2:
				tab=1;
				tabs(tab);
			break;
			case R.id.rl_tab_3:
			case R.id.tab_tv_3:
			case R.id.tab_v_3:
				tab=2;
				tabs(tab);
			break;
			case R.id.rl_tab_4:
			case R.id.tab_tv_4:
			case R.id.tab_v_4:
				tab=3;
				tabs(tab);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the offline banner is toggled here; no data is fetched. A list left empty while
		// offline stays empty until a tab is tapped.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
	}

	/** 设置列表的下拉刷新和加载更多监听 */
	private void refreshListView() {
		// The listener reads the item1 and item2 fields when a pull happens, so it always runs
		// whichever task items tabs() built most recently.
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

	/**
	 * 解析数据显示到界面上
	 *
	 *
	 */
	private List<GroupBuyGoodsModels> mList=new ArrayList<GroupBuyGoodsModels>();
	private ArrayList<GroupBuyGoodsModels> mNewsList = new ArrayList<GroupBuyGoodsModels>();
	private void getRefreshData() {
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void get() {
				// Resets the offset so that a refresh always starts from the first row.
				currentPage = 0;
					// Sends all arguments as strings: the token from preferences, the tab as the
					// status, then the offset and the page size. For example, tab 2 gives "2",
					// "0", "10".
					mList = CMApplication.cRequest.getMimeGroupOrder(CMApplication.preferences.getString("token")
							,tab+""
							,currentPage+""
							,pageSize+""
					);

			}

			@Override
			public void update() {
				// Clearing first makes a refresh replace the old rows instead of appending to
				// them.
				mNewsList.clear();
				LoadDialog.dismiss(mActivity);
				ll_item.setVisibility(View.VISIBLE);


				if (mList != null&&mList.size()>0) {
					// The offset advances by the number of rows received. After a first page of 10
					// rows, the next load-more asks for offset 10.
					currentPage+=mList.size();
					ll_no.setVisibility(View.GONE);
					mNewsList.addAll(mList);
						// A new adapter is built on each result and is given the current tab.
						mAdapter = new CommunityMeGroupBuyGoodsListdapter(mNewsList,mActivity,tab);
					mAbPullListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					mList.clear();
				} else {
					// After a null or empty result, the rows cleared above disappear once the
					// adapter is notified, and the empty view ll_no is shown.
					if (mAdapter!=null)
					mAdapter.notifyDataSetChanged();
					ll_no.setVisibility(View.VISIBLE);
				}
				// Closes the pull-down header whether or not any rows came back.
				mAbPullListView.stopRefresh();
			}
		};
	}

	/**
	 * 加载更多数据
	 * 
	 * 
	 */

	private void getMoreList() {
		item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void get() {

					// Same request as the refresh, but currentPage is kept, so it asks for the
					// rows after those already shown. After pages of 10 and 10, the offset is 20.
					mList = CMApplication.cRequest.getMimeGroupOrder(CMApplication.preferences.getString("token")
							,tab+""            // 订单状态
							,currentPage+""      //已加载条数
							,pageSize+""    //每页条数
					);

			}
			@Override
			public void update() {
				
				LoadDialog.dismiss(mActivity);
				if (mList != null&&mList.size()>0) {
					currentPage+=mList.size();
					mNewsList.addAll(mList);

						mAdapter = new CommunityMeGroupBuyGoodsListdapter(mNewsList,mActivity,tab);
					mAbPullListView.setAdapter(mAdapter);
					// Replacing the adapter would show the list from the top, so the selection
					// moves to the last row to keep the user at the end.
					mAbPullListView.setSelection(mNewsList.size() - 1);
					mAdapter.notifyDataSetChanged();
					mList.clear();
				} else {
					// An empty page leaves the rows and currentPage unchanged and does not show
					// ll_no.
					if (mAdapter!=null)
					mAdapter.notifyDataSetChanged();

				}

				// Closes the load-more footer in both branches.
				mAbPullListView.stopLoadMore();
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.tab_tv_1:

				break;
		}


	}
	/**
	 * tab
	 */

	private void tabs(int tab){
		// The selected label gets black_333333 and fake bold, and the other labels get
		// grey_808080, size 15 and normal weight. Only the indicator view under the selected tab
		// stays visible.
		if (tab==0){
			tab_tv_1.setTextColor(getResources().getColor(R.color.black_333333));
			tab_tv_1.setTextSize(18);
			tab_tv_1.getPaint().setFakeBoldText(true);
			tab_tv_2.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_2.setTextSize(15);
			tab_tv_2.getPaint().setFakeBoldText(false);
			tab_tv_3.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_3.setTextSize(15);
			tab_tv_3.getPaint().setFakeBoldText(false);
			tab_tv_4.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_4.setTextSize(15);
			tab_tv_4.getPaint().setFakeBoldText(false);
			tab_v_1.setVisibility(View.VISIBLE);
			tab_v_2.setVisibility(View.GONE);
			tab_v_3.setVisibility(View.GONE);
			tab_v_4.setVisibility(View.GONE);
			// Scrolls back to the top before the new tab's data arrives.
			mAbPullListView.setSelection(0);
			if (AbAppUtil.isNetworkAvailable(this)) {
				LoadDialog.show(mActivity);
				// Builds a new item1 and item2 on every tab change and registers the pull listener
				// again. Their get() methods read the tab field when they run.
				refreshListView();
				getRefreshData();
				getMoreList();
				// Only the refresh runs now; item2 waits until the user pulls up.
				mAbTaskQueue.execute(item1);
			} else {
				// Offline, the tab styling has already changed but the list keeps the previous
				// tab's rows.
				ll_net.setVisibility(View.VISIBLE);
				showToast("请检查网络");
			}
		}else if (tab==1){
			tab_tv_1.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_1.setTextSize(15);
			tab_tv_1.getPaint().setFakeBoldText(false);
			tab_tv_2.setTextColor(getResources().getColor(R.color.black_333333));
			tab_tv_2.setTextSize(18);
			tab_tv_2.getPaint().setFakeBoldText(true);
			tab_tv_3.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_3.setTextSize(15);
			tab_tv_3.getPaint().setFakeBoldText(false);
			tab_tv_4.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_4.setTextSize(15);
			tab_tv_4.getPaint().setFakeBoldText(false);
			tab_v_1.setVisibility(View.GONE);
			tab_v_2.setVisibility(View.VISIBLE);
			tab_v_3.setVisibility(View.GONE);
			tab_v_4.setVisibility(View.GONE);
			mAbPullListView.setSelection(0);
			if (AbAppUtil.isNetworkAvailable(this)) {
				LoadDialog.show(mActivity);
				refreshListView();
				getRefreshData();
				getMoreList();
				mAbTaskQueue.execute(item1);
			} else {
				ll_net.setVisibility(View.VISIBLE);
				showToast("请检查网络");
			}
		}else if (tab==2){
			tab_tv_1.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_1.setTextSize(15);
			tab_tv_1.getPaint().setFakeBoldText(false);
			tab_tv_2.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_2.setTextSize(15);
			tab_tv_2.getPaint().setFakeBoldText(false);
			tab_tv_3.setTextColor(getResources().getColor(R.color.black_333333));
			tab_tv_3.setTextSize(15);
			tab_tv_3.getPaint().setFakeBoldText(true);
			tab_tv_4.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_4.setTextSize(15);
			tab_tv_4.getPaint().setFakeBoldText(false);
			tab_v_1.setVisibility(View.GONE);
			tab_v_2.setVisibility(View.GONE);
			tab_v_3.setVisibility(View.VISIBLE);
			tab_v_4.setVisibility(View.GONE);
			mAbPullListView.setSelection(0);
			if (AbAppUtil.isNetworkAvailable(this)) {
				LoadDialog.show(mActivity);
				refreshListView();
				getRefreshData();
				getMoreList();
				mAbTaskQueue.execute(item1);
			} else {
				ll_net.setVisibility(View.VISIBLE);
				showToast("请检查网络");
			}
		}else if (tab==3){
			tab_tv_1.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_1.setTextSize(15);
			tab_tv_1.getPaint().setFakeBoldText(false);
			tab_tv_2.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_2.setTextSize(15);
			tab_tv_2.getPaint().setFakeBoldText(false);
			tab_tv_3.setTextColor(getResources().getColor(R.color.grey_808080));
			tab_tv_3.setTextSize(15);
			tab_tv_3.getPaint().setFakeBoldText(false);
			tab_tv_4.setTextColor(getResources().getColor(R.color.black_333333));
			tab_tv_4.setTextSize(18);
			tab_tv_4.getPaint().setFakeBoldText(true);
			tab_v_1.setVisibility(View.GONE);
			tab_v_2.setVisibility(View.GONE);
			tab_v_3.setVisibility(View.GONE);
			tab_v_4.setVisibility(View.VISIBLE);
			mAbPullListView.setSelection(0);
			if (AbAppUtil.isNetworkAvailable(this)) {
				LoadDialog.show(mActivity);
				refreshListView();
				getRefreshData();
				getMoreList();
				mAbTaskQueue.execute(item1);
			} else {
				ll_net.setVisibility(View.VISIBLE);
				showToast("请检查网络");
			}
		}
	}




	@Override
	public void onStop() {
		super.onStop();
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
}
