/*
 * Shows property notices under two tabs in a pull-to-refresh list. Each tab keeps a cache
 * (mNewsList1, mNewsList2) of its last loaded notices, while mNewsList is the list bound to the
 * adapter. Switching to a tab with a filled cache copies that cache into mNewsList; otherwise the
 * queue runs item1. item1 writes a fixed two-entry list into mList1 or mList2 by the current tab,
 * and its update copies it into mNewsList and the cache and then clears it. item2 only advances
 * currentPage and appends what the temporary list still holds. onResume rebuilds the listeners and
 * task items and reloads each time.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityNoticeListAdapter;
import com.renrano.communityuser.bean.NoticeModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import java.util.ArrayList;
import java.util.List;

public class CommunityTongzhiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout ll_net,back_layout,ll_no;
    private TextView title_name;
    /**
     * Public and static, so this instance can be reached from outside while it lives. It is set in
     * onCreate and not cleared here.
     */
    public static CommunityTongzhiActivity mActivity = null;
    private AbPullListView mAbPullListView=null;
    private RelativeLayout rl_tab_1,rl_tab_2;
    private TextView tab_tv_1,tab_tv_2;
    private View tab_v_1,tab_v_2;

    private int state = 0;
    private AbTaskQueue mAbTaskQueue = null;

    /**
     * Offset of the page being loaded. item1 resets it to 0 and item2 adds pageSize, so after two
     * load-more runs it is 20.
     */
    private int currentPage = 0;
    private int pageSize = 10;

    private CommunityNoticeListAdapter mAdapter;

    /**
     * 0 for the first tab and 1 for the second. The task items read it when they run, not when
     * they are created.
     */
    private int tab=0;
    /**
     * Temporary result lists for tab 0 and tab 1. item1's get writes them, and update reads and
     * then clears them.
     */
    private List<NoticeModels> mList1 = new ArrayList<NoticeModels>();
    private List<NoticeModels> mList2 = new ArrayList<NoticeModels>();
    /**
     * The list bound to the adapter. It is cleared and refilled from a cache or a temporary list
     * on each tab switch and each completed refresh.
     */
    private ArrayList<NoticeModels> mNewsList = new ArrayList<NoticeModels>();
    /**
     * Per-tab caches. A non-empty cache lets a tab switch show its data without loading.
     */
    private ArrayList<NoticeModels> mNewsList1 = new ArrayList<NoticeModels>();
    private ArrayList<NoticeModels> mNewsList2 = new ArrayList<NoticeModels>();

    /**
     * Created on the main thread in onCreate. A message whose what is 1 makes it redraw the list
     * through mAdapter.
     */
    public UpdateFavorableUI updateUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_tongzhi);
        mActivity = this;
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        rl_tab_1 = (RelativeLayout) findViewById(R.id.rl_tab_1);
        rl_tab_2 = (RelativeLayout) findViewById(R.id.rl_tab_2);
        tab_tv_1 = (TextView) findViewById(R.id.tab_tv_1);
        tab_tv_2 = (TextView) findViewById(R.id.tab_tv_2);
        tab_v_1 = (View) findViewById(R.id.tab_v_1);
        tab_v_2 = (View) findViewById(R.id.tab_v_2);
        // Pull to refresh and load more both start enabled. Load more is switched off only in the
        // second tab's empty branch of item1's update.
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        initEvents();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        mAbPullListView.setOnItemClickListener(this);
        rl_tab_1.setOnClickListener(this);
        rl_tab_2.setOnClickListener(this);
        tab_tv_1.setOnClickListener(this);
        tab_tv_2.setOnClickListener(this);
        tab_v_1.setOnClickListener(this);
        tab_v_2.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("物业通知");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_tab_1:
            case R.id.rl_tab_12:
            case R.id.tab_tv_1:
            case R.id.tab_tv_12:
            case R.id.tab_v_1:
            case R.id.tab_v_12:
                // The selected tab gets dark text at size 15 and a visible underline; the other
                // tab gets grey text at size 13 and a hidden underline.
                tab=0;
                tab_tv_1.setTextColor(getResources().getColor(R.color.black_333333));
                tab_tv_1.setTextSize(15);
                tab_v_1.setVisibility(View.VISIBLE);
                tab_tv_2.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_2.setTextSize(13);
                tab_v_2.setVisibility(View.GONE);
                // Scrolls to the top before the data is swapped, so the new tab starts at its
                // first row.
                mAbPullListView.setSelection(0);
                // A tab with a filled cache is shown straight from memory, with no network call
                // and no loading dialog.
                if(mNewsList1.size()>0){
                    mNewsList.clear();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mNewsList1);
                    mAdapter = new CommunityNoticeListAdapter(mNewsList,mActivity,0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else{
                    // With an empty cache, the listeners and both task items are rebuilt before
                    // item1 is queued, because item1 and item2 are only created by getRefreshData
                    // and getMoreList.
                    if(AbAppUtil.isNetworkAvailable(this)){
                        LoadDialog.show(mActivity);
                        refreshListView();
                        getRefreshData();
                        getMoreList();
                        // item1 fills the buffer of the tab selected when it runs.
                        mAbTaskQueue.execute(item1);
                    }else{
                        // Without a network, the banner and a toast appear and the list is left as
                        // it was.
                        ll_net.setVisibility(View.VISIBLE);
                        showToast("请检查网络");
                    }
                }
                break;
            case R.id.rl_tab_2:
            case R.id.rl_tab_22:
            case R.id.tab_tv_2:
            case R.id.tab_tv_22:
            case R.id.tab_v_2:
            case R.id.tab_v_22:
                tab=1;
                tab_tv_1.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_1.setTextSize(13);
                tab_v_1.setVisibility(View.GONE);
                tab_tv_2.setTextColor(getResources().getColor(R.color.black_333333));
                tab_tv_2.setTextSize(15);
                tab_v_2.setVisibility(View.VISIBLE);
                mAbPullListView.setSelection(0);
                // Same flow as the first tab, but it reads the cache in mNewsList2.
                if(mNewsList2.size()>0){
                    mNewsList.clear();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mNewsList2);
                    mAdapter = new CommunityNoticeListAdapter(mNewsList,mActivity,0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else{
                    if(AbAppUtil.isNetworkAvailable(this)){
                        LoadDialog.show(mActivity);
                        refreshListView();
                        getRefreshData();
                        getMoreList();
                        mAbTaskQueue.execute(item1);
                    }else{
                        ll_net.setVisibility(View.VISIBLE);
                        showToast("请检查网络");
                    }
                }

                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 设置下拉刷新和加载更多监听
     */
    private void refreshListView() {
        // Pulling down queues item1, which reloads from offset 0, and pulling up queues item2.
        // Both read the fields at gesture time, so item objects rebuilt in onResume or on a tab
        // switch take effect at once.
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
     * 临时数据
     */
    private void getRefreshData() {
        // A new task item is made on each call. get only builds the data, and update applies it to
        // the views.
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {

            @Override
            public void get() {
                // A refresh always restarts paging at offset 0.
                currentPage = 0;
                // 模拟获取数据
                List<NoticeModels> list = new ArrayList<NoticeModels>();
                // Always produces the same two notices with only a title set, so every refresh on
                // either tab yields two entries.
                NoticeModels model = new NoticeModels();
                model.setTitle("  物业费");
                list.add(model);

                NoticeModels model1 = new NoticeModels();
                model1.setTitle("  垃圾清理费");
                list.add(model1);
                // The target list is picked from tab as it stands when get runs.
                if (tab == 0) {
                    mList1 = list;
                } else {
                    mList2 = list;
                }

            }

            @Override
            public void update() {
                // mNewsList is cleared before the branch, so an empty result leaves the list blank
                // and shows ll_no.
                mNewsList.clear();
                // Dismissed on every outcome, including when nothing came back.
                LoadDialog.dismiss(mActivity);
                if (tab == 0) {
                    if (mList1 != null && mList1.size() > 0) {
                        ll_no.setVisibility(View.GONE);
                        mNewsList.addAll(mList1);
                        // The tab cache is replaced, not appended to, as onResume refreshes on every
                        // return.
                        mNewsList1.clear();
                        mNewsList1.addAll(mList1);
                        mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, tab);
                        mAbPullListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        // Cleared after its entries are copied, so a following item2 run finds it
                        // empty unless get fills it again.
                        mList1.clear();
                    } else {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        ll_no.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (mList2 != null && mList2.size() > 0) {
                        ll_no.setVisibility(View.GONE);
                        mNewsList.addAll(mList2);

                        mNewsList2.clear();
                        mNewsList2.addAll(mList2);
                        mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, tab);
                        mAbPullListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        mList2.clear();
                    } else {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        // Only the second tab's empty case turns load more off, and nothing here
                        // turns it back on.
                        mAbPullListView.setPullLoadEnable(false);
                        ll_no.setVisibility(View.VISIBLE);
                    }

                }
                // Ends the refresh animation in every branch.
                mAbPullListView.stopRefresh();
            }

        };
    }

    /**
     * Null until getRefreshData and getMoreList run; every path that calls execute runs them
     * first.
     */
    AbTaskItem item1;
    AbTaskItem item2;

    /**
     * 加载更多
     */
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {

            @Override
            public void get() {
                // Only moves the offset on by pageSize. The temporary lists are not filled here,
                // so update appends whatever they still hold.
                currentPage = currentPage + pageSize;
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);

                if(tab==0){
                    if (mList1 != null && mList1.size()>0) {
                        // Appends rather than replaces. With pageSize 10, the first load more
                        // scrolls to index 9, the last row of the first page. The cache mNewsList1
                        // is not updated here, so a later tab switch shows only what item1 stored.
                        mNewsList.addAll(mList1);
                        mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, tab);
                        mAbPullListView.setAdapter(mAdapter);
                        mAbPullListView.setSelection(currentPage - 1);
                        mAdapter.notifyDataSetChanged();
                        mList1.clear();
                    } else {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    if (mList2 != null && mList2.size()>0) {
                        mNewsList.addAll(mList2);
                        mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, tab);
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

                // Ends the load-more animation in every branch.
                mAbPullListView.stopLoadMore();
            }

        };
    }


    public class UpdateFavorableUI extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
       if(!inspectNet()){
           ll_net.setVisibility(View.VISIBLE);
       }
        else{
           ll_net.setVisibility(View.GONE);
       }
        // Runs on every resume, including the first one after onCreate. While the network is up,
        // each return reloads through item1 and replaces the current tab's cache.
        if(AbAppUtil.isNetworkAvailable(this)){
            LoadDialog.show(mActivity);
            refreshListView();
            getRefreshData();
            getMoreList();
            mAbTaskQueue.execute(item1);
        }else{
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
