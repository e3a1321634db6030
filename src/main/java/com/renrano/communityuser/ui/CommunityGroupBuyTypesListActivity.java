/*
 * Shows a paged grid of group-buy goods for the category id passed in the launching intent, with
 * four tabs whose index is sent with each request. Loading goes through two AbTaskItem objects run
 * on the shared AbTaskQueue: item1, built by getRefreshData, fetches from offset zero and replaces
 * the list, while item2, rebuilt by getMoreList on every footer pull, fetches from the current
 * offset and appends. Both share mList as the raw result of the last fetch, mNewsList as the rows
 * the adapter shows, and currentPage as the running offset. Tab clicks and header pulls re-run
 * item1, reading whatever tab holds at that moment.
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
import com.renrano.communityuser.adapter.CommunityGroupBuyGoodsListdapter;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 *
 */
public class CommunityGroupBuyTypesListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * ll_net is the no-network banner and ll_no the empty-result panel shown when a refresh
     * returns nothing.
     */
    private LinearLayout back_layout, ll_net,ll_no;
    private TextView title_name;
    private EditText et_name;
    /**
     * Selected tab index from 0 to 3, set in onClick and sent as the fourth request argument by
     * both fetches.
     */
    private int tab = 0;
    private RelativeLayout rl_tab_1, rl_tab_2, rl_tab_3, rl_tab_4;
    private TextView tab_tv_1, tab_tv_2, tab_tv_3, tab_tv_4;
    private View tab_v_1, tab_v_2, tab_v_3, tab_v_4;
    private AbTaskQueue mAbTaskQueue = null;
    AbTaskItem item1;
    AbTaskItem item2;
    private CommunityGroupBuyTypesListActivity mActivity;
    /**
     * Raw page from the last get(); update() copies it into mNewsList and then clears it so the
     * same rows are not added twice.
     */
    private List<GroupBuyGoodsModels> mList =new ArrayList<GroupBuyGoodsModels>();
    /**
     * All rows shown so far; the adapter is always built over this list.
     */
    private ArrayList<GroupBuyGoodsModels> mNewsList = new ArrayList<GroupBuyGoodsModels>();
    private CommunityGroupBuyGoodsListdapter mAdapter;
    PullToRefreshView mPullToRefreshView;
    private AppGridView mAbPullListView;
    public UpdateFavorableUI updateUI;
    /**
     * A row offset rather than a page number: each successful update adds the number of rows
     * received, so 10 rows make it 10 and a further 7 make it 17.
     */
    private int currentPage =0;
    private int pageSize =10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_groupbuytypeslist);
        // The queue must exist before initViews runs, because initViews queues the first load.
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
        // The loading dialog stays up and the pull view stays hidden until item1's update()
        // dismisses the one and shows the other.
        LoadDialog.show(this);
        mPullToRefreshView.setVisibility(View.GONE);
        // item1 is null until getRefreshData builds it, so this call has to come before the
        // execute below.
        getRefreshData();
        mAbTaskQueue.execute(item1);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        rl_tab_1 = (RelativeLayout) findViewById(R.id.rl_tab_1);
        rl_tab_2 = (RelativeLayout) findViewById(R.id.rl_tab_2);
        rl_tab_3 = (RelativeLayout) findViewById(R.id.rl_tab_3);
        rl_tab_4 = (RelativeLayout) findViewById(R.id.rl_tab_4);
        tab_tv_1 = (TextView) findViewById(R.id.tab_tv_1);
        tab_tv_2 = (TextView) findViewById(R.id.tab_tv_2);
        tab_tv_3 = (TextView) findViewById(R.id.tab_tv_3);
        tab_tv_4 = (TextView) findViewById(R.id.tab_tv_4);
        tab_v_1 = findViewById(R.id.tab_v_1);
        tab_v_2 = findViewById(R.id.tab_v_2);
        tab_v_3 = findViewById(R.id.tab_v_3);
        tab_v_4 = findViewById(R.id.tab_v_4);
        // initViews, initEvents and initActions run as a chain, so every view is found before any
        // listener is attached to it.
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        mAbPullListView.setOnItemClickListener(this);
        rl_tab_1.setOnClickListener(this);
        rl_tab_2.setOnClickListener(this);
        rl_tab_3.setOnClickListener(this);
        rl_tab_4.setOnClickListener(this);
        tab_tv_1.setOnClickListener(this);
        tab_tv_2.setOnClickListener(this);
        tab_tv_3.setOnClickListener(this);
        tab_tv_4.setOnClickListener(this);
        tab_v_1.setOnClickListener(this);
        tab_v_2.setOnClickListener(this);
        tab_v_3.setOnClickListener(this);
        tab_v_4.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("商品列表");
    }

    /**
     * Each tab branch styles the chosen label black, size 18 and bold, the other three grey, size
     * 15 and plain, shows only the chosen underline view, scrolls to the top and reloads from
     * offset zero.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_tab_1:
            case R.id.tab_tv_1:
            // These extra ids fall into the first tab branch along with the first tab's own three
            // views.
            case R.id.rl_tab_12:
            case R.id.tab_tv_12:
            case R.id.tab_v_1:
            case R.id.tab_v_12:
                tab = 0;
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
                mAbPullListView.setSelection(0);
                // tab is already changed at this point even when offline, so a later header pull
                // loads the newly chosen tab.
                if (AbAppUtil.isNetworkAvailable(this)) {
                    LoadDialog.show(mActivity);
                    getRefreshData();
                    mAbTaskQueue.execute(item1);
                } else {
                    ll_net.setVisibility(View.VISIBLE);
                    showToast("请检查网络");
                }
                break;
            case R.id.rl_tab_2:
            case R.id.tab_tv_2:
            case R.id.tab_v_2:
                tab = 1;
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
                    getRefreshData();
                    mAbTaskQueue.execute(item1);
                } else {
                    ll_net.setVisibility(View.VISIBLE);
                    showToast("请检查网络");
                }
                break;
                case R.id.rl_tab_3:
            case R.id.tab_tv_3:
            case R.id.tab_v_3:
                tab = 2;
                tab_tv_1.setTextColor(getResources().getColor(R.color.grey_808080));
                tab_tv_1.setTextSize(15);
                tab_tv_1.getPaint().setFakeBoldText(false);

                tab_tv_2.setTextColor(getResources().getColor(R.color.grey_808080));
                tab_tv_2.setTextSize(15);
                tab_tv_2.getPaint().setFakeBoldText(false);


                tab_tv_3.setTextColor(getResources().getColor(R.color.black_333333));
                tab_tv_3.setTextSize(18);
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
                    getRefreshData();
                    mAbTaskQueue.execute(item1);
                } else {
                    ll_net.setVisibility(View.VISIBLE);
                    showToast("请检查网络");
                }
                break;
            case R.id.rl_tab_4:
            case R.id.tab_tv_4:
            case R.id.tab_v_4:
                tab = 3;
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
                    getRefreshData();
                    mAbTaskQueue.execute(item1);
                } else {
                    ll_net.setVisibility(View.VISIBLE);
                    showToast("请检查网络");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-checks the connection with BaseActivity's inspectNet each time the screen returns and
     * shows or hides the banner to match.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    /**
     * After a one-second delay, builds a fresh item2 that reads currentPage and tab when it runs,
     * then queues it.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMoreList();
                mAbTaskQueue.execute(item2);
                // Called straight after queuing rather than from update(), so the footer indicator
                // does not wait for the rows.
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Re-queues the item1 last built by getRefreshData; its get() resets currentPage to 0, so the
     * list starts over from the first row.
     */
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

    /**
     * Builds item1 but does not run it; callers queue it afterwards.
     */
    private void getRefreshData(){
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                // Reset inside get() so that a header pull, which reuses this item, also restarts
                // from offset zero.
                currentPage = 0;
                // Sends token and communityId from preferences, the intent's typeId, then tab,
                // offset and pageSize, all as strings.
                mList = CMApplication.cRequest.getGroupBuyGoodsType(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"),getIntent().getStringExtra("typeId"),tab+"",currentPage+"",pageSize+"");
            }
            @Override
            public void update() {
                // Clearing first makes a refresh replace the rows instead of adding to them.
                mNewsList.clear();
                mPullToRefreshView.setVisibility(View.VISIBLE);
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    // currentPage was just set to 0, so after a refresh it equals the row count,
                    // for example 10.
                    currentPage =currentPage+mList.size();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityGroupBuyGoodsListdapter(mNewsList, mActivity,2);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                     // Once the rows are copied into mNewsList, mList is emptied; the next get()
                     // assigns a new result anyway.
                     mList.clear();
                } else {
                    // On a null or empty result the old adapter still points at the just-cleared
                    // mNewsList, so this notify empties the grid before the empty panel appears.
                    if(mAdapter!=null) {
                        mAdapter.notifyDataSetChanged();
                    }

                    ll_no.setVisibility(View.VISIBLE);

                }
            }
        };
    }

    /**
     * Makes a new item2 on every footer pull; it does not reset currentPage, so it continues from
     * the rows already loaded.
     */
    private void getMoreList(){
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                // Uses currentPage as the offset: with 10 rows shown the request asks for up to 10
                // rows starting at 10.
                mList = CMApplication.cRequest.getGroupBuyGoodsType(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"),getIntent().getStringExtra("typeId"),tab+"",currentPage+"",pageSize+"");
            }
            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    // Only a non-empty page moves the offset; an empty page leaves it unchanged,
                    // so the next pull asks for the same offset again.
                    currentPage =currentPage+mList.size();
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityGroupBuyGoodsListdapter(mNewsList,mActivity,2);
                    mAbPullListView.setAdapter(mAdapter);
                    // The adapter is rebuilt and reset, so the grid is scrolled to the last row,
                    // keeping the newly added rows in view.
                    mAbPullListView.setSelection(mNewsList.size()-1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if(mAdapter!=null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            default:
                break;
        }
    }

    /**
     * Handler created in onCreate; a message with what equal to 1 redraws the current adapter and
     * other codes are ignored.
     */
    public class UpdateFavorableUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void refreshListView() {

    }

}
