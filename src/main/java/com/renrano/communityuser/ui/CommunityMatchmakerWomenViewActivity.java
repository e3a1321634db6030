/*
 * Shows one matchmaker's profile in a list header and, below it, a paged list of that matchmaker's
 * entries, both fetched by the intent extra "id" and the stored token. onCreate calls initViews.
 * It inflates the header, starts the profile load through LoadData, builds the refresh task item1
 * and the load-more task item2, and then runs item1 if the network is up. The two tabs set `tab`
 * to 0 or 1 and rerun item1. onScroll swaps between the tab bar inside the header and a pinned
 * copy of it, and only starts doing so after the first list load sets firsr to 1. The tasks share
 * mList (the latest fetched page), mNewsList (the rows the adapter shows) and currentPage (a row
 * offset).
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityMatchmakerListAdapter;
import com.renrano.communityuser.bean.MatchmakerModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;
import com.renrano.communityuser.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 红娘详细页
 */
public class CommunityMatchmakerWomenViewActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Keeps this activity so that inner classes and anonymous listeners can pass it as the Context
     * for dialogs and adapters.
     */
    private CommunityMatchmakerWomenViewActivity mActivity;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Views ending without an underscore come from the inflated header, except ll_item,
     * back_layout and ll_net, which come from the activity layout. Views ending with "_" are the
     * pinned copies in the activity layout. onClick keeps both copies in the same state.
     */
    private LinearLayout ll_item, back_layout, ll_no, ll_phone, ll_net, ll_tab1, ll_tab2, ll1, ll2, ll3, ll4;
    private LinearLayout ll_tab1_, ll_tab2_, ll1_, ll2_, ll3_, ll4_;
    private LinearLayout ll_tab2_item, ll_tab1_item;
    private TextView title_name, tv_aiqing, tv_number, tv_dizhi, tv_fanwei, tv_content, tv_title, tv_tab1, tv_tab2;
    private TextView tv_tab1_, tv_tab2_;
    private View v, v1, v2, headerView;
    private View v1_, v2_;
    private ImageView iv1, iv2, iv3, iv4, iv_nan, iv_nv;
    private ImageView iv1_, iv2_, iv3_, iv4_, iv_nan_, iv_nv_;
    /**
     * A row offset rather than a page number. It advances by pageSize on each load-more and
     * returns to 0 on refresh, and is sent to the server as a string.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    AbTaskItem item1, item2;
    private AbPullListView mAbPullListView;
    /**
     * Holds the raw result of the most recent fetch. update() copies it into mNewsList and then
     * clears it, so the next fetch starts empty.
     */
    private List<MatchmakerModels> mList = new ArrayList<>();
    /**
     * The list the adapter is built over. A refresh clears it, and a load-more appends to it.
     */
    private ArrayList<MatchmakerModels> mNewsList = new ArrayList<>();
    private CommunityMatchmakerListAdapter mAdapter;//数据适配器
    /**
     * Tab selector sent to the server: 0 for the first tab, 1 for the second.
     */
    private int tab = 0;
    /**
     * Toggle flags for the four filter buttons: 0 means the plain look and 1 means the highlighted
     * look. Each click flips one flag.
     */
    private int tabseq1 = 0, tabseq2 = 0, tabseq3 = 0, tabseq4 = 0;
    private RoundImageView img;
    private MatchmakerModels matchmakerModels;
    /**
     * Shared by every instance of this activity. Images are cached in memory and on disk, so
     * reopening a profile does not download the avatar again.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    public UpdateFavorableUI updateUI;
    /**
     * Top of the divider view v within the header, in pixels. Once the header has scrolled up by
     * at least this much, the pinned tab bar replaces the one in the header.
     */
    private int tabLayoutTop = 10;
    /**
     * Set to 1 when the first list load finishes. Until then, onScroll and onWindowFocusChanged
     * skip the tab-bar logic, because the header layout is not final yet.
     */
    private int firsr = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_matchmakerwomenview);
        //获取TaskQueue实例
        mAbTaskQueue = AbTaskQueue.getInstance();
        // Handler that other code can post a message with what == 1 to, so the list redraws.
        updateUI = new UpdateFavorableUI();
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        tv_tab1_ = (TextView) findViewById(R.id.tv_tab1_);
        tv_tab2_ = (TextView) findViewById(R.id.tv_tab2_);
        ll_tab1_ = (LinearLayout) findViewById(R.id.ll_tab1_);
        ll_tab2_ = (LinearLayout) findViewById(R.id.ll_tab2_);
        ll1_ = (LinearLayout) findViewById(R.id.ll1_);
        ll2_ = (LinearLayout) findViewById(R.id.ll2_);
        ll3_ = (LinearLayout) findViewById(R.id.ll3_);
        ll4_ = (LinearLayout) findViewById(R.id.ll4_);
        v1_ = findViewById(R.id.v1_);
        v2_ = findViewById(R.id.v2_);
        iv1_ = (ImageView) findViewById(R.id.iv1_);
        iv2_ = (ImageView) findViewById(R.id.iv2_);
        iv3_ = (ImageView) findViewById(R.id.iv3_);
        iv4_ = (ImageView) findViewById(R.id.iv4_);
        iv_nan_ = (ImageView) findViewById(R.id.iv_nan_);
        iv_nv_ = (ImageView) findViewById(R.id.iv_nv_);
        ll_tab1_item = (LinearLayout) findViewById(R.id.ll_tab1_item);
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        // Inflated with a null parent and then added to the list as a header, so it scrolls with
        // the rows. onScroll reads its getTop() to find out how far the list has scrolled.
        headerView = getLayoutInflater().inflate(R.layout.layout_community_matchmakerwomenview, null);

        ll_tab2_item = (LinearLayout) headerView.findViewById(R.id.ll_tab2_item);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        tv_number = (TextView) headerView.findViewById(R.id.tv_number);
        tv_dizhi = (TextView) headerView.findViewById(R.id.tv_dizhi);
        tv_fanwei = (TextView) headerView.findViewById(R.id.tv_fanwei);
        tv_aiqing = (TextView) headerView.findViewById(R.id.tv_aiqing);
        tv_tab1 = (TextView) headerView.findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) headerView.findViewById(R.id.tv_tab2);
        ll_phone = (LinearLayout) headerView.findViewById(R.id.ll_phone);
        ll_tab1 = (LinearLayout) headerView.findViewById(R.id.ll_tab1);
        ll_tab2 = (LinearLayout) headerView.findViewById(R.id.ll_tab2);
        ll1 = (LinearLayout) headerView.findViewById(R.id.ll1);
        ll2 = (LinearLayout) headerView.findViewById(R.id.ll2);
        ll3 = (LinearLayout) headerView.findViewById(R.id.ll3);
        ll4 = (LinearLayout) headerView.findViewById(R.id.ll4);
        ll_no = (LinearLayout) headerView.findViewById(R.id.ll_no);
        v1 = headerView.findViewById(R.id.v1);
        v2 = headerView.findViewById(R.id.v2);
        v = headerView.findViewById(R.id.v);
        iv1 = (ImageView) headerView.findViewById(R.id.iv1);
        iv2 = (ImageView) headerView.findViewById(R.id.iv2);
        iv3 = (ImageView) headerView.findViewById(R.id.iv3);
        iv4 = (ImageView) headerView.findViewById(R.id.iv4);
        iv_nan = (ImageView) headerView.findViewById(R.id.iv_nan);
        iv_nv = (ImageView) headerView.findViewById(R.id.iv_nv);
        img = (RoundImageView) headerView.findViewById(R.id.img);
        mAbPullListView.addHeaderView(headerView);
        // The profile area stays hidden until LoadData.OnTaskDone fills it in.
        ll_item.setVisibility(View.GONE);
        // Starts the profile request. It runs separately from the list request that item1 starts
        // below.
        loadData();
        //刷新
        refreshListView();
        //刷新数据
        getRefreshData();
        //加载更多
        getMoreList();
        if (AbAppUtil.isNetworkAvailable(this)) {
            // Shows the loading dialog and hides the list. item1's update() dismisses the dialog
            // and shows the list again.
            LoadDialog.show(mActivity);
            mAbPullListView.setVisibility(View.GONE);
            //加载
            mAbTaskQueue.execute(item1);
        } else {
            // With no network, no list request is made, and ll_net stays visible until onResume
            // finds a connection.
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
        // Click handlers are attached in both branches, so back navigation works even when
        // offline.
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_tab1.setOnClickListener(this);
        ll_tab2.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4.setOnClickListener(this);
        v1.setOnClickListener(this);
        v2.setOnClickListener(this);
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);
        tv_tab1_.setOnClickListener(this);
        tv_tab2_.setOnClickListener(this);
        ll_tab1_.setOnClickListener(this);
        ll_tab2_.setOnClickListener(this);
        ll1_.setOnClickListener(this);
        ll2_.setOnClickListener(this);
        ll3_.setOnClickListener(this);
        ll4_.setOnClickListener(this);
        v1_.setOnClickListener(this);
        v2_.setOnClickListener(this);
        iv1_.setOnClickListener(this);
        iv2_.setOnClickListener(this);
        iv3_.setOnClickListener(this);
        iv4_.setOnClickListener(this);
        // The scroll callback drives the swap between the header tab bar and its pinned copy.
        mAbPullListView.setOnScrollListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("红娘详情页");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.ll_phone:
                // The phone button does nothing until LoadData has produced a profile.
                if (matchmakerModels == null) {
                    break;
                }
                // ACTION_DIAL opens the dialer with the number already entered, without placing
                // the call, so no call permission is needed.
                Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + matchmakerModels.getPhone()));
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
                break;
            case R.id.iv1:
            case R.id.ll1:
            case R.id.iv1_:
            case R.id.ll1_:
                // Each filter button flips its own flag and restyles both its header copy and its
                // pinned copy. These toggles change only appearance and start no request.
                if (tabseq1 == 0) {
                    ll1.setBackground(getResources().getDrawable(R.drawable.et_f8f8f8_5));
                    iv1.setImageResource(R.mipmap.sanjiaoxing2);
                    ll1_.setBackground(getResources().getDrawable(R.drawable.et_f8f8f8_5));
                    iv1_.setImageResource(R.mipmap.sanjiaoxing2);
                    tabseq1 = 1;
                } else {
                    ll1.setBackground(getResources().getDrawable(R.drawable.et_ffffff));
                    iv1.setImageResource(R.mipmap.sanjiaoxing1);
                    ll1_.setBackground(getResources().getDrawable(R.drawable.et_ffffff));
                    iv1_.setImageResource(R.mipmap.sanjiaoxing1);
                    tabseq1 = 0;
                }
                break;
            case R.id.iv2:
            case R.id.ll2:
            case R.id.iv2_:
            case R.id.ll2_:
                if (tabseq2 == 0) {
                    ll2.setBackground(getResources().getDrawable(R.drawable.et_f8f8f8_5));
                    iv2.setImageResource(R.mipmap.sanjiaoxing2);
                    ll2_.setBackground(getResources().getDrawable(R.drawable.et_f8f8f8_5));
                    iv2_.setImageResource(R.mipmap.sanjiaoxing2);
                    tabseq2 = 1;
                } else {
                    ll2.setBackground(getResources().getDrawable(R.drawable.et_ffffff));
                    iv2.setImageResource(R.mipmap.sanjiaoxing1);
                    ll2_.setBackground(getResources().getDrawable(R.drawable.et_ffffff));
                    iv2_.setImageResource(R.mipmap.sanjiaoxing1);
                    tabseq2 = 0;
                }
                break;
            case R.id.iv3:
            case R.id.ll3:
            case R.id.iv3_:
            case R.id.ll3_:
                if (tabseq3 == 0) {
                    ll3.setBackground(getResources().getDrawable(R.drawable.et_f8f8f8_5));
                    iv3.setImageResource(R.mipmap.sanjiaoxing2);
                    ll3_.setBackground(getResources().getDrawable(R.drawable.et_f8f8f8_5));
                    iv3_.setImageResource(R.mipmap.sanjiaoxing2);
                    tabseq3 = 1;
                } else {
                    ll3.setBackground(getResources().getDrawable(R.drawable.et_ffffff));
                    iv3.setImageResource(R.mipmap.sanjiaoxing1);
                    ll3_.setBackground(getResources().getDrawable(R.drawable.et_ffffff));
                    iv3_.setImageResource(R.mipmap.sanjiaoxing1);
                    tabseq3 = 0;
                }
                break;
            case R.id.iv4:
            case R.id.ll4:
            case R.id.iv4_:
            case R.id.ll4_:
                if (tabseq4 == 0) {
                    ll4.setBackground(getResources().getDrawable(R.drawable.et_f8f8f8_5));
                    iv4.setImageResource(R.mipmap.sanjiaoxing2);
                    ll4_.setBackground(getResources().getDrawable(R.drawable.et_f8f8f8_5));
                    iv4_.setImageResource(R.mipmap.sanjiaoxing2);
                    tabseq4 = 1;
                } else {
                    ll4.setBackground(getResources().getDrawable(R.drawable.et_ffffff));
                    iv4.setImageResource(R.mipmap.sanjiaoxing1);
                    ll4_.setBackground(getResources().getDrawable(R.drawable.et_ffffff));
                    iv4_.setImageResource(R.mipmap.sanjiaoxing1);
                    tabseq4 = 0;
                }
                break;
            // Selecting the first tab enlarges its label to 19 and shrinks the other to 15 in both
            // tab bars. It then sets tab to 0 and reruns item1, which resets currentPage to 0 and
            // replaces the list.
            case R.id.ll_tab1:
            case R.id.tv_tab1:
            case R.id.ll_tab1_:
            case R.id.tv_tab1_:
            case R.id.v1:
            case R.id.v1_:
                tv_tab1.setTextColor(getResources().getColor(R.color.black));
                tv_tab1.setTextSize(19);
                v1.setVisibility(View.VISIBLE);
                tv_tab2.setTextColor(getResources().getColor(R.color.black_60));
                tv_tab2.setTextSize(15);
                v2.setVisibility(View.GONE);
                iv_nan.setImageResource(R.mipmap.nan2);
                iv_nv.setImageResource(R.mipmap.nv1);
                tv_tab1_.setTextColor(getResources().getColor(R.color.black));
                tv_tab1_.setTextSize(19);
                v1_.setVisibility(View.VISIBLE);
                tv_tab2_.setTextColor(getResources().getColor(R.color.black_60));
                tv_tab2_.setTextSize(15);
                v2_.setVisibility(View.GONE);
                iv_nan_.setImageResource(R.mipmap.nan2);
                iv_nv_.setImageResource(R.mipmap.nv1);
                tab = 0;
                mAbTaskQueue.execute(item1);
                break;
            // Mirror of the first-tab case: styles the second tab as active in both bars, sets tab
            // to 1 and reloads from offset 0.
            case R.id.ll_tab2:
            case R.id.tv_tab2:
            case R.id.ll_tab2_:
            case R.id.tv_tab2_:
            case R.id.v2:
            case R.id.v2_:
                tv_tab1.setTextColor(getResources().getColor(R.color.black_60));
                tv_tab1.setTextSize(15);
                v1.setVisibility(View.GONE);
                tv_tab2.setTextColor(getResources().getColor(R.color.black));
                tv_tab2.setTextSize(19);
                v2.setVisibility(View.VISIBLE);
                iv_nan.setImageResource(R.mipmap.nan1);
                iv_nv.setImageResource(R.mipmap.nv2);
                tv_tab1_.setTextColor(getResources().getColor(R.color.black_60));
                tv_tab1_.setTextSize(15);
                v1_.setVisibility(View.GONE);
                tv_tab2_.setTextColor(getResources().getColor(R.color.black));
                tv_tab2_.setTextSize(19);
                v2_.setVisibility(View.VISIBLE);
                iv_nan_.setImageResource(R.mipmap.nan1);
                iv_nv_.setImageResource(R.mipmap.nv2);
                tab = 1;
                mAbTaskQueue.execute(item1);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the activity, so the no-network notice disappears once a
        // connection comes back. This check does not reload the data.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    /**
     * Runs LoadData under a progress dialog with the given loading text. Without a network it
     * shows a toast only, and the header stays hidden.
     */
    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            ThreadWithProgressDialog thData = new ThreadWithProgressDialog();
            thData.Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Records the divider's position once the first list load has finished. onScroll also
        // refreshes it on every call.
        if (hasFocus && firsr == 1) {
            tabLayoutTop = v.getTop();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Passes the row count to the pull list view before the tab-bar logic runs.
        mAbPullListView.setTotalItemCount(totalItemCount);
        int layout_top = headerView.getTop();
        tabLayoutTop = v.getTop();
        // The header's top goes negative as it scrolls off screen. For example, with the divider
        // at 400 and the header top at -450, scroll is 450. Since 450 ≥ 400, the pinned bar is
        // shown and the header's bar is hidden.
        if (layout_top < 0 && firsr == 1) {
            int scroll = -layout_top;
            // A scroll of exactly 3 always takes the else branch, whatever tabLayoutTop is.
            if (scroll >= tabLayoutTop && scroll != 3) {
                ll_tab1_item.setVisibility(View.VISIBLE);
                ll_tab2_item.setVisibility(View.GONE);
            } else {
                // When the header is scrolled back above the divider, the header's own tab bar
                // returns. If the header top is not negative, neither branch runs and both bars
                // keep their current visibility.
                ll_tab2_item.setVisibility(View.VISIBLE);
                ll_tab1_item.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    class LoadData implements ThreadWithProgressDialogTask {
        @Override
        public boolean TaskMain() {
            // Fetches the profile with the stored token and the "id" extra. The result, possibly
            // null, is stored in matchmakerModels for OnTaskDone and for the phone button.
            String token = CMApplication.preferences.getString("token");
            matchmakerModels = CMApplication.cRequest.getMatchmakerWomenView(token, getIntent().getStringExtra("id"));

            return true;
        }

        String data;
        String json;

        @Override
        public boolean OnTaskDone() {
            try {
                // The profile area is shown even when the request returned null. In that case its
                // views keep their layout defaults.
                ll_item.setVisibility(View.VISIBLE);
                if (matchmakerModels != null) {
                    content();
                }
            } catch (Exception e) {
                // Any exception while filling the views is printed and swallowed, and the method
                // still reports success.
                e.printStackTrace();
            }

            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

    /**
     * Fills the header from matchmakerModels. Optional fields are swapped for "" so that a missing
     * value never prints "null". For example, a null work year produces "从事红娘牵线年".
     */
    public void content() {
        tv_title.setText(matchmakerModels.getName());
        // Builds the avatar URL by joining the base image prefix and the model's image path, then
        // loads it through the shared cached options.
        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + matchmakerModels.getImgUrl(), img, mOptions);
        tv_content.setText("从事红娘牵线" + (matchmakerModels.getWorkYear() == null ? "" : matchmakerModels.getWorkYear()) + "年");
        tv_dizhi.setText("位置：" + (matchmakerModels.getCommunityName() == null ? "" : matchmakerModels.getCommunityName()));
        tv_fanwei.setText("范围：" + (matchmakerModels.getServiceScope() == null ? "" : matchmakerModels.getServiceScope()));
        tv_aiqing.setText("已经促成" + (matchmakerModels.getHandInHandNum() == null ? "" : matchmakerModels.getHandInHandNum()) + "对新人");
    }

    /**
     * 刷新
     */
    private void refreshListView() {
        mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns item1, which resets to offset 0. Load-more runs item2,
                // which moves to the next offset.
                mAbTaskQueue.execute(item1);
            }

            @Override
            public void onLoadMore() {
                mAbTaskQueue.execute(item2);
            }
        });
    }

    /**
     * 刷新数据
     */
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                // A refresh always restarts at offset 0 and uses the current tab, so switching
                // tabs never carries over the previous tab's position.
                currentPage = 0;
                String token = CMApplication.preferences.getString("token");
                mList = CMApplication.cRequest.getMatchmakerWomenResource(token, getIntent().getStringExtra("id"), tab + "", currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                // Clears the shown rows first, so the refreshed page replaces the old ones instead
                // of being added to them.
                mNewsList.clear();
                // Closes the dialog opened in initViews and shows the list. This also runs on a
                // later refresh, when no dialog was opened by this code.
                LoadDialog.dismiss(mActivity);
                mAbPullListView.setVisibility(View.VISIBLE);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    // A fresh adapter is built over mNewsList each time. mList is cleared
                    // afterward, which leaves mNewsList's copied references untouched.
                    mAdapter = new CommunityMatchmakerListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // For an empty or null result, mList is replaced by a one-item list whose id
                    // is "-1". The adapter still wraps mNewsList, which was cleared above, so no
                    // rows appear and ll_no shows the empty-state message.
                    mList = new ArrayList<MatchmakerModels>();
                    MatchmakerModels matchmakerModels = new MatchmakerModels();
                    matchmakerModels.setId("-1");
                    mList.add(matchmakerModels);
                    mAdapter = new CommunityMatchmakerListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Ends the pull-to-refresh animation. Setting firsr here turns on the
                // scroll-driven tab-bar swap once the first load has finished.
                mAbPullListView.stopRefresh();
                firsr = 1;
            }
        };
    }

    /**
     * 加载更多
     */
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                // Moves the offset forward one page. For example, it goes from 0 to 10 and is sent
                // as "10". The page size stays at 10.
                currentPage = currentPage + pageSize;
                String token = CMApplication.preferences.getString("token");
                mList = CMApplication.cRequest.getMatchmakerWomenResource(token, getIntent().getStringExtra("id"), tab + "", currentPage + "", pageSize + "");
                // On an empty or failed page, the offset goes back, for example from 10 to 0. The
                // next load-more then asks for the same page again instead of skipping one.
                if (mList == null || mList.size() == 0) {
                    currentPage = currentPage - pageSize;
                }
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    // Appends the new page to the rows already shown and rebuilds the adapter over
                    // the longer list. mList is cleared after copying.
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityMatchmakerListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    // After the second page, currentPage is 10, so the list jumps to position 9.
                    mAbPullListView.setSelection(currentPage - 1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // Nothing new arrived, so the current rows are only redrawn. The adapter check
                    // matters because a load-more can happen before any refresh has built one.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Ends the load-more footer animation in both branches, so the list never stays
                // stuck in the loading state.
                mAbPullListView.stopLoadMore();
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles messages posted to updateUI. Only what == 1 is acted on, by redrawing the list. The
     * adapter must already exist, which means a list load has run.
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
