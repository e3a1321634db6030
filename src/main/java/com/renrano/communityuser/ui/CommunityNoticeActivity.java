/*
 * Shows notices in three tabs, with pull-down to refresh and pull-up to load more, fetching pages
 * through CMApplication.cRequest.getNotice with the stored token, the tab index and a row offset.
 * Two task items share this activity's fields: item1 reloads the current tab's first page and
 * item2 appends the next pageSize rows, each doing the request in get() and applying it to the
 * views in update(). Raw results land in mList1 to mList3 and are copied into mNewsList, which
 * every adapter wraps. The first page of each tab is also kept in mNewsList1 to mNewsList3, so
 * switching back to that tab shows it without a request. Each item records which tab its request
 * was for and drops the result in update() if the tab has changed since.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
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
import com.renrano.communityuser.CMApplication;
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

/**
 * Handles clicks on the back bar and on all nine tab views itself, and opens
 * CommunityNoticeViewActivity when a notice row is clicked.
 */
public class CommunityNoticeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout back_layout;
    private TextView title_name;
    private AbPullListView mAbPullListView;
    private CommunityNoticeListAdapter mAdapter;
    private int state = 0;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Row offset of the last page requested, not a page number: 0 for the first page, then 10, 20
     * and so on as load-more adds pageSize. Refreshes and cached tab switches reset it to 0.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    private RelativeLayout rl_tab_1;
    private RelativeLayout rl_tab_2;
    private RelativeLayout rl_tab_3;
    private TextView tab_tv_1;
    private TextView tab_tv_2;
    private TextView tab_tv_3;
    private View tab_v_1;
    private View tab_v_2;
    private View tab_v_3;
    /**
     * Index of the selected tab, 0 to 2. It is sent as text in the request, picks which list set a
     * task reads and writes, and is passed to the adapter and to the detail screen.
     */
    private int tab = 0;
    /**
     * Result of the latest request for each tab. get() replaces it and update() copies it out and
     * then clears it, so it holds rows only between those two calls.
     */
    private List<NoticeModels> mList1 = new ArrayList<NoticeModels>();
    private List<NoticeModels> mList2 = new ArrayList<NoticeModels>();
    private List<NoticeModels> mList3 = new ArrayList<NoticeModels>();
    /**
     * Rows currently shown. Every adapter built here wraps this list, and onItemClick indexes into
     * it.
     */
    private ArrayList<NoticeModels> mNewsList = new ArrayList<NoticeModels>();
    /**
     * First page of each tab as last refreshed. Load-more rows are not added here, so a cached tab
     * switch shows only the first page again.
     */
    private ArrayList<NoticeModels> mNewsList1 = new ArrayList<NoticeModels>();
    private ArrayList<NoticeModels> mNewsList3 = new ArrayList<NoticeModels>();
    private ArrayList<NoticeModels> mNewsList2 = new ArrayList<NoticeModels>();
    /**
     * Offline banner. It is shown whenever a load is skipped for lack of network, and only
     * onResume hides it, when inspectNet passes.
     */
    private LinearLayout ll_net;
    /**
     * Set in onCreate and used as the context for the load dialog and for every adapter.
     */
    public static CommunityNoticeActivity mActivity;
    public UpdateFavorableUI updateUI;
    /**
     * Empty-state view, shown when a refresh returns no rows.
     */
    private LinearLayout ll_no;
    /**
     * Hidden while the first load runs behind the dialog, and shown by the first refresh result.
     */
    private LinearLayout ll_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_notice);
        mActivity = this;
        mAbTaskQueue = AbTaskQueue.getInstance();

        updateUI = new UpdateFavorableUI();
        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        initViews();
    }

    @Override
    protected void initViews() {

        ll_net = (LinearLayout)findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);

        rl_tab_1 = (RelativeLayout) findViewById(R.id.rl_tab_1);
        rl_tab_2 = (RelativeLayout) findViewById(R.id.rl_tab_2);
        rl_tab_3 = (RelativeLayout) findViewById(R.id.rl_tab_3);

        tab_tv_1 = (TextView) findViewById(R.id.tab_tv_1);
        tab_tv_2 = (TextView) findViewById(R.id.tab_tv_2);
        tab_tv_3 = (TextView) findViewById(R.id.tab_tv_3);

        tab_v_1 = findViewById(R.id.tab_v_1);
        tab_v_2 = findViewById(R.id.tab_v_2);
        tab_v_3 = findViewById(R.id.tab_v_3);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);

        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        // Order matters here. The listener registered first runs whatever item1 and item2 hold at
        // pull time, and item1 must already be built before it is executed below.
        refreshListView();
        getRefreshData();
        getMoreList();
        // Online: the dialog stays up and ll_item stays hidden until item1's update() dismisses
        // the dialog and shows the view.
        if(AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            ll_item.setVisibility(View.GONE);
            mAbTaskQueue.execute(item1);
        }else{
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
            // No first load runs to end the first-load mode, so it ends here and pulls are taken.
            mAbPullListView.setSourceFlag(false);
        }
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
        rl_tab_3.setOnClickListener(this);

        tab_tv_1.setOnClickListener(this);
        tab_tv_2.setOnClickListener(this);
        tab_tv_3.setOnClickListener(this);

        tab_v_1.setOnClickListener(this);
        tab_v_2.setOnClickListener(this);
        tab_v_3.setOnClickListener(this);

        initActions();

    }

    @Override
    protected void initActions() {
        title_name.setText("消息中心");
    }

    @Override
    public void onClick(View v) {

        // A tab's container, label and underline all select that tab, so each group of three ids
        // shares one case.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_tab_1:
            case R.id.tab_tv_1:
            case R.id.tab_v_1:

                // The selected label becomes 15 and dark with its underline shown, and the other
                // two become 13 and grey with their underlines gone. The other tabs repeat this
                // pattern.
                tab = 0;
                tab_tv_1.setTextColor(getResources().getColor(R.color.black_333333));
                tab_tv_1.setTextSize(15);

                tab_v_1.setVisibility(View.VISIBLE);

                tab_tv_2.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_2.setTextSize(13f);

                tab_v_2.setVisibility(View.GONE);

                tab_tv_3.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_3.setTextSize(13f);

                tab_v_3.setVisibility(View.GONE);
                // Scrolls to the top before the rows are replaced.
                mAbPullListView.setSelection(0);
                // A cached first page is shown at once, with no request. currentPage goes back to
                // 0 because the cache holds only the first page, so the next load-more asks for
                // offset 10.
                if (mNewsList1.size() > 0) {
                    currentPage = 0;
                    mAbPullListView.setPullLoadEnable(true);
                    mNewsList.clear();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mNewsList1);
                    mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // With no cached rows, the listener and both tasks are rebuilt and a refresh
                    // runs. tab is already set above, and item1 reads it when its get() runs.
                    if(AbAppUtil.isNetworkAvailable(this)) {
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
            case R.id.rl_tab_2:
            case R.id.tab_tv_2:
            case R.id.tab_v_2:
                // Same steps as the first tab, with mNewsList2 as the cache and 1 as the type.
                tab = 1;
                tab_tv_1.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_1.setTextSize(13f);

                tab_v_1.setVisibility(View.GONE);

                tab_tv_2.setTextColor(getResources().getColor(R.color.black_333333));
                tab_tv_2.setTextSize(15);

                tab_v_2.setVisibility(View.VISIBLE);

                tab_tv_3.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_3.setTextSize(13f);

                tab_v_3.setVisibility(View.GONE);
                mAbPullListView.setSelection(0);
                if (mNewsList2.size() > 0) {
                    currentPage = 0;
                    mAbPullListView.setPullLoadEnable(true);
                    mNewsList.clear();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mNewsList2);
                    mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, 1);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if(AbAppUtil.isNetworkAvailable(this)) {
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
            case R.id.rl_tab_3:
            case R.id.tab_tv_3:
            case R.id.tab_v_3:
                // Same steps again, with mNewsList3 as the cache and 2 as the type.
                tab = 2;
                tab_tv_1.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_1.setTextSize(13f);

                tab_v_1.setVisibility(View.GONE);

                tab_tv_2.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_2.setTextSize(13f);

                tab_v_2.setVisibility(View.GONE);

                tab_tv_3.setTextColor(getResources().getColor(R.color.black_333333));
                tab_tv_3.setTextSize(15);

                tab_v_3.setVisibility(View.VISIBLE);

                mAbPullListView.setSelection(0);
                if (mNewsList3.size() > 0) {
                    currentPage = 0;
                    mAbPullListView.setPullLoadEnable(true);
                    mNewsList.clear();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mNewsList3);
                    mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, 2);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if(AbAppUtil.isNetworkAvailable(this)) {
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
            default:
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
     * Each pull runs whatever the item1 or item2 field holds at that moment, so tasks rebuilt
     * later by getRefreshData and getMoreList take effect without registering again. Pull-down
     * refreshes and pull-up loads more.
     */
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

    /**
     * Built by getRefreshData and getMoreList and null until then, so both must be built before
     * any execute or pull.
     */
    AbTaskItem item1 = null;
    AbTaskItem item2 = null;

    /**
     * Builds item1, which reloads the current tab's first page. Each call creates a new task
     * object that replaces the old one.
     */
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            // The tab this request was made for, saved in get() so that update() can tell whether
            // the user has moved to another tab.
            private int reqTab;
            @Override
            public void get() {
                reqTab = tab;
                // A refresh always starts over at offset 0, which also resets where load-more
                // continues from.
                currentPage = 0;
                if (tab == 0) {
                    // The arguments are token, tab, offset and page size, all as strings. For the
                    // first tab that is the token with "0", "0" and "10".
                    mList1 = CMApplication.cRequest.getNotice(CMApplication.preferences.getString("token"), tab + "", currentPage + "", pageSize + "");
                } else if (tab == 1) {
                    mList2 = CMApplication.cRequest.getNotice(CMApplication.preferences.getString("token"), tab + "", currentPage + "", pageSize + "");
                } else if (tab == 2) {
                    mList3 = CMApplication.cRequest.getNotice(CMApplication.preferences.getString("token"), tab + "", currentPage + "", pageSize + "");
                }
            }
            @Override
            public void update() {
                // If the tab changed between get() and update(), this result belongs to another
                // tab and is dropped. Only the dialog and the refresh header are ended.
                if (reqTab != tab) {
                    LoadDialog.dismiss(mActivity);
                    mAbPullListView.stopRefresh();
                    return;
                }
                // The shown rows are cleared whatever the result, so an empty answer leaves the
                // list empty.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                ll_item.setVisibility(View.VISIBLE);
                if (tab == 0) {
                    // The cache is cleared first. On an empty result it stays empty, so the next
                    // click on this tab requests again.
                    mNewsList1.clear();
                    if (mList1 != null && mList1.size() > 0) {
                        ll_no.setVisibility(View.GONE);
                        mNewsList.addAll(mList1);
                        // Rows are copied into both the shown list and the cache, so clearing
                        // mList1 afterwards leaves them in place.
                        mNewsList1.addAll(mList1);
                        mAbPullListView.setPullLoadEnable(true);
                        mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, tab);
                        mAbPullListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        mList1.clear();
                    } else {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        // With no rows, load-more is turned off and the empty view is shown.
                        mAbPullListView.setPullLoadEnable(false);
                        ll_no.setVisibility(View.VISIBLE);
                    }
                } else if (tab == 1) {
                    // Same handling for the second tab, using mList2 and mNewsList2.
                    mNewsList2.clear();
                    if (mList2 != null && mList2.size() > 0) {
                        ll_no.setVisibility(View.GONE);
                        mNewsList.addAll(mList2);
                        mNewsList2.addAll(mList2);
                        mAbPullListView.setPullLoadEnable(true);
                        mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, tab);
                        mAbPullListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        mList2.clear();
                    } else {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        mAbPullListView.setPullLoadEnable(false);
                        ll_no.setVisibility(View.VISIBLE);
                    }
                } else if (tab == 2) {
                    // Same handling for the third tab, using mList3 and mNewsList3.
                    mNewsList3.clear();
                    if (mList3 != null && mList3.size() > 0) {
                        ll_no.setVisibility(View.GONE);
                        mNewsList.addAll(mList3);
                        mNewsList3.addAll(mList3);
                        mAbPullListView.setPullLoadEnable(true);
                        mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, tab);
                        mAbPullListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        mList3.clear();
                    } else {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        mAbPullListView.setPullLoadEnable(false);
                        ll_no.setVisibility(View.VISIBLE);
                    }
                }

                // Ends the pull header for both empty and non-empty results.
                mAbPullListView.stopRefresh();
            }
        };

    }


    /**
     * Builds item2, which fetches the next pageSize rows of the current tab and appends them to
     * the shown list.
     */
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            private int reqTab;
            @Override
            public void get() {
                reqTab = tab;
                // The offset advances before the request: from 0, the first load-more asks for 10,
                // then 20.
                currentPage =currentPage +pageSize;
                if (tab == 0) {
                    mList1 = CMApplication.cRequest.getNotice(CMApplication.preferences.getString("token"), tab + "", currentPage + "", pageSize + "");
                } else if (tab == 1) {
                    mList2 = CMApplication.cRequest.getNotice(CMApplication.preferences.getString("token"), tab + "", currentPage + "", pageSize + "");
                } else if (tab == 2) {
                    mList3 = CMApplication.cRequest.getNotice(CMApplication.preferences.getString("token"), tab + "", currentPage + "", pageSize + "");
                }
                // The result for the requested tab decides the rollback. An empty or null page
                // moves the offset back, so after a failed request at 20 it returns to 10 and the
                // next pull asks for 20 again.
                List<NoticeModels> got = reqTab == 0 ? mList1 : reqTab == 1 ? mList2 : mList3;
                if (got == null || got.size() == 0) {
                    currentPage = currentPage - pageSize;
                }
            }

            @Override
            public void update() {
                // A result for a tab that is no longer selected is dropped. Only the dialog and
                // the footer are ended.
                if (reqTab != tab) {
                    LoadDialog.dismiss(mActivity);
                    mAbPullListView.stopLoadMore();
                    return;
                }
                LoadDialog.dismiss(mActivity);
                if (tab == 0) {
                    if (mList1 != null && mList1.size() > 0) {
                        // Rows are appended to the shown list only; mNewsList1 keeps just the
                        // first page.
                        mNewsList.addAll(mList1);
                        mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, tab);
                        mAbPullListView.setAdapter(mAdapter);
                        // A new adapter starts at the top, so the list is moved to row currentPage
                        // - 1. After the offset-10 page that is row 9, near where the earlier rows
                        // end.
                        mAbPullListView.setSelection(currentPage - 1);
                        mAdapter.notifyDataSetChanged();
                        mList1.clear();
                    } else {
                        // An empty page changes no rows. get() moved the offset back, and the
                        // footer is still stopped below.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (tab == 1) {
                    if (mList2 != null && mList2.size() > 0) {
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
                } else if (tab == 2) {
                    if (mList3 != null && mList3.size() > 0) {
                        mNewsList.addAll(mList3);
                        mAdapter = new CommunityNoticeListAdapter(mNewsList, mActivity, tab);
                        mAbPullListView.setAdapter(mAdapter);
                        mAbPullListView.setSelection(currentPage - 1);
                        mAdapter.notifyDataSetChanged();
                        mList3.clear();
                    } else {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Ends the footer whether or not rows came back. Load-more stays enabled after an
                // empty page.
                mAbPullListView.stopLoadMore();
            }
        };

    }

    /* 收到 what == 1 的消息时刷新列表 */
    public class UpdateFavorableUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what value are ignored.
            if (msg.what == 1) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the notice list is handled; clicks from any other parent fall through.
        switch (parent.getId()) {
            case R.id.lv_main:

                // The pull header is row 0, so the notice is at position - 1.
                Intent mIntent = new Intent(mActivity, CommunityNoticeViewActivity.class);
                mIntent.putExtra("id", mNewsList.get(position - 1).getId());
                // type carries the tab index as text, 0 to 2, the same value the list request
                // sent.
                mIntent.putExtra("type", "" + tab);
                startActivity(mIntent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again each time the screen returns, so the banner matches the current network.
        // This is the only place the banner is hidden.
        if(!inspectNet()){
            ll_net.setVisibility(View.VISIBLE);
        }else{

            ll_net.setVisibility(View.GONE);
        }
    }
}
