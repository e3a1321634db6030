/*
 * Shows property repair records in a pull-to-refresh list with two tabs, loading them page by page
 * from the server through a shared task queue. Two task items share the mList, currentPage and tab
 * fields: item1 reloads the first page of the selected tab and item2 appends the next page. In
 * each, get() calls CMApplication.cRequest.getPropertyRepair with the token kept in preferences,
 * and update() rebuilds the adapter over mNewsList from the result. First-page results are also
 * kept per tab in mNewsList1 and mNewsList2, so a tab switch can redraw without a request.
 * onResume reloads the current tab whenever the network is available, while tab switches and
 * onStop release any playing video and clear CMApplication.purseApp.VideoPlaying.
 */
package com.renrano.communityuser.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityPropertyRepairListsAdapter;
import com.renrano.communityuser.bean.PropertyRepairBean;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class CommunityPropertyRepairListActivity extends BaseAppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private LinearLayout back_layout, ll_no, ll_net, ll_item;
    private TextView title_name,tab_tv_1,tab_tv_2;
    private RelativeLayout rl_tab_1,rl_tab_2;
    private AbPullListView mAbPullListView;
    private View tab_v_1,tab_v_2;
    /**
     * Shared queue from AbTaskQueue.getInstance(), set in onCreate; item1 and item2 are run on it.
     */
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * item1 reloads the first page and item2 loads the next one; both are rebuilt by
     * getRefreshData and getMoreList before each fresh load, and the pull listener reads these
     * fields when it fires, so it always runs the latest pair.
     */
    AbTaskItem item1,item2;
    // item offset sent to the server, advanced by pageSize on each load-more
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * Latest server reply, written in a task's get() and read in the matching update(); it is
     * cleared after its items have been copied out.
     */
    private List<PropertyRepairBean> mList = new ArrayList<PropertyRepairBean>();
    /**
     * Backing list of the adapter on screen, filled from a refresh, from a tab cache, or grown by
     * load-more.
     */
    private ArrayList<PropertyRepairBean> mNewsList = new ArrayList<PropertyRepairBean>();
    /**
     * First-page cache for tab 0, filled only by a refresh update(); mNewsList2 holds the same for
     * tab 2.
     */
    private ArrayList<PropertyRepairBean> mNewsList1 = new ArrayList<PropertyRepairBean>();
    private ArrayList<PropertyRepairBean> mNewsList2 = new ArrayList<PropertyRepairBean>();
    /**
     * Selected tab, either 0 or 2; it is sent as the tab argument of the request and passed to the
     * adapter.
     */
    private int tab = 0;
    /**
     * Scroll snapshot from onScroll, read by autoPlayVideo.
     */
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;
    private CommunityPropertyRepairListsAdapter mAdapter;
    /**
     * Same as this, kept so the anonymous task listeners can pass the activity to the dialog and
     * the adapter.
     */
    private CommunityPropertyRepairListActivity mActivity;
    /**
     * Handler that lets other code ask for an adapter refresh by sending a message.
     */
    public UpdateFavorableUI updateUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_propertyrepairlist);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        mActivity = this;
        // initViews calls initEvents, which calls initActions, so the whole view setup runs from
        // here; the first data load waits for onResume.
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        rl_tab_1 = (RelativeLayout) findViewById(R.id.rl_tab_1);
        rl_tab_2 = (RelativeLayout) findViewById(R.id.rl_tab_2);
        tab_tv_1 = (TextView) findViewById(R.id.tab_tv_1);
        tab_tv_2 = (TextView) findViewById(R.id.tab_tv_2);
        tab_v_1 = (View) findViewById(R.id.tab_v_1);
        tab_v_2 = (View) findViewById(R.id.tab_v_2);
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);

        // Both pull directions are enabled; their callbacks are set later by refreshListView.
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        mAbPullListView.setOnScrollListener(this);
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
        title_name.setText("物业报修");
    }

    @Override
    public void onClick(View v) {
        // The three views of each tab share one branch, so tapping the header, its label or its
        // underline selects the same tab.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_tab_1:
            case R.id.tab_tv_1:
            case R.id.tab_v_1:
                // Selected tab text is drawn at 15 in the darker color with the underline shown,
                // and the other tab at 13 in grey with its underline gone.
                tab = 0;
                tab_tv_1.setTextColor(getResources().getColor(R.color.black_333333));
                tab_tv_1.setTextSize(15);
                tab_v_1.setVisibility(View.VISIBLE);
                tab_tv_2.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_2.setTextSize(13);
                tab_v_2.setVisibility(View.GONE);
                mAbPullListView.setSelection(0);
                // A non-empty cache redraws the tab without a request and resets currentPage to 0.
                // Load-more pages never go into the cache, so after paging to 30 items and
                // switching back, only the first 10 return.
                if(mNewsList1.size()>0){
                    currentPage = 0;
                    mNewsList.clear();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mNewsList1);
                    mAdapter= new CommunityPropertyRepairListsAdapter(mNewsList,mActivity,0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else {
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
                // Any playing video is stopped on a tab switch, because the list below is
                // replaced.
                JCVideoPlayer.releaseAllVideos();
                CMApplication.purseApp.VideoPlaying = null;
                break;
            case R.id.rl_tab_2:
            case R.id.tab_tv_2:
            case R.id.tab_v_2:
                // The second tab sends 2 as its tab value, not 1.
                tab = 2;
                tab_tv_1.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_1.setTextSize(13);
                tab_v_1.setVisibility(View.GONE);
                tab_tv_2.setTextColor(getResources().getColor(R.color.black_333333));
                tab_tv_2.setTextSize(15);
                tab_v_2.setVisibility(View.VISIBLE);
                mAbPullListView.setSelection(0);
                if(mNewsList2.size()>0){
                    currentPage = 0;
                    mNewsList.clear();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mNewsList2);
                    mAdapter= new CommunityPropertyRepairListsAdapter(mNewsList,mActivity,tab);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else {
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
                JCVideoPlayer.releaseAllVideos();
                CMApplication.purseApp.VideoPlaying = null;
                break;
        }
    }

    /**
     * Pull-down runs item1 and pull-up runs item2; call getRefreshData and getMoreList as well, so
     * those fields are not null when a pull fires.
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
     * Builds item1, whose get() resets the offset to 0 and fetches pageSize items for the current
     * tab.
     */
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            // Tab captured by get(), so update() can tell which tab the reply belongs to.
            private int reqTab;

            @Override
            public void get() {
                currentPage = 0;
                // The tab field is read when the task runs, not when it was queued. A reply for a
                // tab that is no longer selected is dropped in update().
                reqTab = tab;
                mList = CMApplication.cRequest.getPropertyRepair(CMApplication.preferences.getString("token"), reqTab + "", currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                // A reply for a tab left while the request ran only closes the dialog and the
                // refresh header, keeping the other tab's list on screen.
                if (reqTab != tab) {
                    LoadDialog.dismiss(mActivity);
                    mAbPullListView.stopRefresh();
                    return;
                }
                // Screen list and that tab's cache are cleared first, so an empty reply leaves
                // both empty instead of showing older records.
                mNewsList.clear();
                if(reqTab==0){
                    mNewsList1.clear();
                }else {
                    mNewsList2.clear();
                }
                LoadDialog.dismiss(mActivity);
                ll_item.setVisibility(View.VISIBLE);
                // Each reply builds a new adapter over mNewsList rather than reusing the old one.
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    if(reqTab==0){
                        mNewsList1.addAll(mList);
                    }else {
                        mNewsList2.addAll(mList);
                    }
                    mAdapter = new CommunityPropertyRepairListsAdapter(mNewsList, mActivity,reqTab);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                    // Empty or null reply shows the no-records layout, and the tab's cache stays
                    // empty.
                    ll_no.setVisibility(View.VISIBLE);
                }
                mAbPullListView.stopRefresh();
            }
        };
    }

    /**
     * Builds item2, which fetches the page after the current offset for whatever tab is selected
     * when it runs.
     */
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                // The offset moves before the request and moves back if the result is empty or
                // null, so the next load-more asks for the same offset again.
                currentPage = currentPage + pageSize;
                mList = CMApplication.cRequest.getPropertyRepair(CMApplication.preferences.getString("token"), tab + "", currentPage + "", pageSize + "");
                if (mList == null || mList.size() == 0) {
                    currentPage = currentPage - pageSize;
                }
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                // New items are appended to mNewsList only; the adapter is rebuilt around the
                // longer list.
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityPropertyRepairListsAdapter(mNewsList, mActivity,tab);
                    mAbPullListView.setAdapter(mAdapter);
                    // Scrolls back near the join between the pages, so after the page at offset 10
                    // arrives the list is placed at position 9.
                    mAbPullListView.setSelection(currentPage - 1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // stopLoadMore is called on every path, empty replies included, so the footer
                // never stays in its loading state.
                mAbPullListView.stopLoadMore();
            }
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Only logs the scroll state; it starts no playback.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                Log.e("videoTest", "SCROLL_STATE_IDLE");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                Log.e("videoTest", "SCROLL_STATE_FLING");
                break;
        }
    }

    /**
     * Total count goes to the list on every call, but the snapshot fields change only when the
     * first visible item moves, so visibleCount and totalCount can lag behind.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mAbPullListView.setTotalItemCount(totalItemCount);
        if (this.firstVisible == firstVisibleItem) {
            return;
        }

        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }


    /**
     * Walks the visible rows for a video player that is shown and fits entirely in view, meaning
     * its local visible rect runs from 0 to its full height. The first such player is started if
     * its currentState is 0 or 7 and is recorded as the playing video. If no row qualifies, all
     * videos are released.
     */
    void autoPlayVideo(AbsListView view) {

        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.videoplayer) != null && view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() == View.VISIBLE) {
                JCVideoPlayerStandard videoPlayerStandard = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);

                Rect rect = new Rect();
                videoPlayerStandard.getLocalVisibleRect(rect);

                int videoheight3 = videoPlayerStandard.getHeight();
                Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight3 + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);

                if (rect.top == 0 && rect.bottom == videoheight3) {

                    if (videoPlayerStandard.currentState == 0 || videoPlayerStandard.currentState == 7) {
                        Log.e("videoTest", videoPlayerStandard.currentState + "======================performClick======================");
                        videoPlayerStandard.startButton.performClick();
                        CMApplication.purseApp.VideoPlaying = videoPlayerStandard;
                    }

                    // Returns on the first fully visible player even if it was not started, so a
                    // player that is already running is left alone.
                    return;
                }
            }
        }

        Log.e("videoTest", "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inspectNet sets the offline banner first, and the check below shows it again when
        // AbAppUtil reports no network.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        }else {
            ll_net.setVisibility(View.GONE);
        }
        // Every resume, including the first after onCreate, hides the list, rebuilds both task
        // items and reloads the first page of the selected tab; update() shows the list again.
        if (AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            ll_item.setVisibility(View.GONE);
            refreshListView();
            getRefreshData();
            getMoreList();
            mAbTaskQueue.execute(item1);
        } else {
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
    }

    /**
     * The switch has no cases, so item clicks do nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        }

    }

    /**
     * Runs on whichever looper it was created on, here the one that ran onCreate. A message with
     * what == 1 redraws the current adapter, and other message codes are ignored.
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

    /**
     * Playback is stopped when the activity leaves the screen, and the shared playing-video
     * reference is cleared along with it.
     */
    @Override
    public void onStop() {
        super.onStop();
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }
}
