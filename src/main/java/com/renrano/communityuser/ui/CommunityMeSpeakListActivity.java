/*
 * Shows the user's own answers in two tabs, fetched page by page from
 * CMApplication.cRequest.getMimeThingAnswer with the tab index, an item offset and a page size.
 * Two task items on the shared AbTaskQueue do the work: item1 reloads the first page and item2
 * appends the next one, and both read and write the shared currentPage and mList. mNewsList is the
 * list the adapter shows, while mNewsList1 and mNewsList2 keep per-tab copies so a tab switch can
 * reuse them instead of refetching. Video players are released and
 * CMApplication.purseApp.VideoPlaying is cleared on every tab switch and in onStop.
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
import com.renrano.communityuser.adapter.CommunityMeSpeakListAdapter;
import com.renrano.communityuser.bean.ThingAnswerModels;
import com.renrano.communityuser.fragment.SpeakFragment;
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

/**
 * 我有声必答
 */
public class CommunityMeSpeakListActivity extends BaseAppCompatActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener{

    private LinearLayout back_layout, ll_net, ll_item;
    private RelativeLayout rl_tab_1,rl_tab_2;
    private TextView title_name, tab_tv_1, tab_tv_2;
    private View tab_v_1, tab_v_2;
    private AbPullListView mAbPullListView;
    private CommunityMeSpeakListAdapter mAdapter;
    /**
     * Static so that the static del() can show it when the tab-0 cache empties.
     */
    private static LinearLayout ll_no;
    // 任务队列
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * item1 fetches the first page and item2 the next one; getRefreshData() and getMoreList()
     * build them before the pull listener or a tab switch runs them.
     */
    AbTaskItem item1, item2;
    /**
     * Item offset of the last page loaded, passed as the request's third argument; it moves in
     * steps of pageSize rather than counting pages.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    private CommunityMeSpeakListActivity mActivity;
    /**
     * Holds the raw result of the latest request; a task's get() writes it, and its update()
     * copies it and then clears it.
     */
    private List<ThingAnswerModels> mList = new ArrayList<>();
    /**
     * List bound to the adapter; every load and tab switch refills this same instance.
     */
    private ArrayList<ThingAnswerModels> mNewsList = new ArrayList<>();
    /**
     * Copy of the tab-0 list, public and static so del() can reach it; tab 0 reuses it whenever it
     * is non-empty.
     */
    public static ArrayList<ThingAnswerModels> mNewsList1 = new ArrayList<>();
    /**
     * Copy of the tab-1 list, reused on switching to tab 1 only while index is 0.
     */
    private ArrayList<ThingAnswerModels> mNewsList2 =  new ArrayList<>();
    /**
     * Selected tab, 0 or 1; sent as the request's second argument and passed to each new adapter.
     */
    private int tab = 0;
    public UpdateFavorableUI updateUI;
    /**
     * Recorded by onScroll and read by autoPlayVideo to know how many list children to check.
     */
    public int firstVisible = 0,visibleCount = 0, totalCount = 0;
    /**
     * Static flag checked on switching to tab 1; any nonzero value forces a reload instead of
     * using mNewsList2.
     */
    public static int index = 0;

    /**
     * 收到消息后刷新列表
     */
    public class UpdateFavorableUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 redraws the current adapter; other message codes do nothing, and the
            // adapter must already exist when what is 1.
            if (msg.what == 1) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_me_speaklist);
        // The queue is obtained before initViews(), which executes item1 on it.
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
        rl_tab_1 = (RelativeLayout) findViewById(R.id.rl_tab_1);
        rl_tab_2 = (RelativeLayout) findViewById(R.id.rl_tab_2);
        tab_tv_1 = (TextView) findViewById(R.id.tab_tv_1);
        tab_tv_2 = (TextView) findViewById(R.id.tab_tv_2);
        tab_v_1 = findViewById(R.id.tab_v_1);
        tab_v_2 = findViewById(R.id.tab_v_2);
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        // listview回弹
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        // The pull listener and both task items must exist before item1 runs below and before any
        // pull gesture calls them.
        refreshListView();
        getRefreshData();
        getMoreList();
        if (AbAppUtil.isNetworkAvailable(CommunityMeSpeakListActivity.this)) {
            LoadDialog.show(mActivity);
            // The content area stays hidden until item1's update() shows it.
            ll_item.setVisibility(View.GONE);
            mAbTaskQueue.execute(item1);
        } else {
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
        title_name.setText("我的有声必答");
    }

    @Override
    public void onClick(View v) {
        // Each tab case restyles both tab headers, scrolls to the top and then either shows that
        // tab's cached list or, with network, reloads from offset 0 through item1.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_tab_1:
            case R.id.tab_tv_1:
            case R.id.tab_v_1:
                tab = 0;
                tab_tv_1.setTextColor(getResources().getColor(R.color.black_333333));
                tab_tv_1.setTextSize(15);
                tab_v_1.setVisibility(View.VISIBLE);
                tab_tv_2.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_2.setTextSize(13);
                tab_v_2.setVisibility(View.GONE);
                mAbPullListView.setSelection(0);
                if(mNewsList1.size()>0){
                    mNewsList.clear();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mNewsList1);
                    // Sets the offset so the next load-more continues after the cached items: 20
                    // cached items give 20 - 10 = 10, and item2 then adds 10 and asks for offset
                    // 20.
                    currentPage = mNewsList.size() - pageSize;
                    mAbPullListView.setPullLoadEnable(true);
                    // A fresh adapter is built so it receives the new tab value.
                    mAdapter = new CommunityMeSpeakListAdapter(mNewsList,mActivity,tab);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else{
                    if (AbAppUtil.isNetworkAvailable(CommunityMeSpeakListActivity.this)) {
                        LoadDialog.show(mActivity);
                        // Rebuilds the pull listener and both task items before running item1 to
                        // fetch page one of this tab.
                        refreshListView();
                        getRefreshData();
                        getMoreList();
                        mAbTaskQueue.execute(item1);
                    } else {
                        ll_net.setVisibility(View.VISIBLE);
                        showToast("请检查网络");
                    }
                }
                // Any video playing from the previous tab is stopped and the shared player
                // reference cleared.
                JCVideoPlayer.releaseAllVideos();
                if (CMApplication.purseApp.VideoPlaying != null) {
                    CMApplication.purseApp.VideoPlaying  = null;
                }
                break;
            case R.id.rl_tab_2:
            case R.id.tab_tv_2:
            case R.id.tab_v_2:
                tab = 1;
                tab_tv_1.setTextColor(getResources().getColor(R.color.grey_959595));
                tab_tv_1.setTextSize(13);
                tab_v_1.setVisibility(View.GONE);
                tab_tv_2.setTextColor(getResources().getColor(R.color.black_333333));
                tab_tv_2.setTextSize(15);
                tab_v_2.setVisibility(View.VISIBLE);
                mAbPullListView.setSelection(0);
                // The tab-1 cache is used only while the static index is 0; otherwise this tab
                // always refetches.
                if(mNewsList2.size()>0&&index==0){
                    mNewsList.clear();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mNewsList2);
                    currentPage = mNewsList.size() - pageSize;
                    mAbPullListView.setPullLoadEnable(true);
                    mAdapter = new CommunityMeSpeakListAdapter(mNewsList,mActivity,tab);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else{
                    if (AbAppUtil.isNetworkAvailable(CommunityMeSpeakListActivity.this)) {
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
                if (CMApplication.purseApp.VideoPlaying != null) {
                    CMApplication.purseApp.VideoPlaying  = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新
     */
    private void refreshListView() {
        // Pull-down runs item1 and pull-up runs item2; the fields are read when the gesture fires,
        // so later rebuilds of item1 and item2 take effect.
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
     * 网络请求接口
     */
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            // Tab captured when the request is made, compared in update() to discard a response
            // for a tab the user has since left.
            private int reqTab;

            @Override
            public void get() {
                reqTab = tab;
                // A refresh always restarts from offset 0, so the next load-more asks for offset
                // 10.
                currentPage = 0;
                mList = CMApplication.cRequest.getMimeThingAnswer(CMApplication.preferences.getString("token"),""+tab,"" + currentPage, "" + pageSize);
            }

            @Override
            public void update() {
                // If the tab changed while loading, the result is dropped: only the dialog and
                // refresh indicator are cleared, leaving the shown list and both caches untouched.
                if (reqTab != tab) {
                    LoadDialog.dismiss(mActivity);
                    mAbPullListView.stopRefresh();
                    return;
                }
                // The shown list and the current tab's cache are cleared before refilling, so a
                // refresh replaces rather than appends.
                mNewsList.clear();
                if (tab == 0) {
                    mNewsList1.clear();
                } else {
                    mNewsList2.clear();
                }
                LoadDialog.dismiss(mActivity);
                ll_item.setVisibility(View.VISIBLE);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mAbPullListView.setPullLoadEnable(true);
                    mNewsList.addAll(mList);
                    if (tab == 0) {
                        mNewsList1.addAll(mList);
                    } else {
                        mNewsList2.addAll(mList);
                    }
                    mAdapter = new CommunityMeSpeakListAdapter(mNewsList, mActivity,tab);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // mList is cleared only after both copies are taken, since the shown list and
                    // the cache were filled from it by addAll.
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // An empty first page turns off load-more. A non-empty first page or a cached
                    // tab turns it back on.
                    mAbPullListView.setPullLoadEnable(false);
                    // A null or empty first page shows the no-content view.
                    ll_no.setVisibility(View.VISIBLE);
                }
                mAbPullListView.stopRefresh();
            }
        };
    }

    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {

            @Override
            public void get() {
                // The offset grows by pageSize on every load-more call and moves back when the
                // load returns nothing. For example, two calls take it from 0 to 10 and then to
                // 20.
                currentPage += pageSize;
                // The request uses the advanced offset and the current tab.
                mList = CMApplication.cRequest.getMimeThingAnswer(CMApplication.preferences.getString("token"),""+tab,"" + currentPage, "" + pageSize);
                if (mList == null || mList.size() == 0) {
                    currentPage -= pageSize;
                }
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                // Appends the page to the shown list, rebuilds the adapter over it and scrolls to
                // index currentPage - 1: after loading offset 10 the view jumps to item 9, the
                // last item of the previous page. Only the shown list grows here; the per-tab
                // caches keep what the last refresh stored.
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityMeSpeakListAdapter(mNewsList, mActivity,tab);
                    mAbPullListView.setAdapter(mAdapter);
                    mAbPullListView.setSelection(currentPage - 1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // The load-more footer is stopped in both branches.
                mAbPullListView.stopLoadMore();
            }

        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only logs the scroll state; no playback is started from here.
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                Log.e("videoTest", "SCROLL_STATE_FLING");
                break;
            case SCROLL_STATE_IDLE:
                Log.e("videoTest", "SCROLL_STATE_IDLE");
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");
                break;
        }
    }

    /**
     * 列表滚动监听，记录可见项位置
     */
    @Override
    public void onScroll(AbsListView view, int mfirstVisibleItem, int mvisibleItemCount, int mtotalItemCount) {
        // The total count goes to the list on every call; the stored positions update only when
        // the first visible item changes, e.g. a move from item 3 to 4 records 4 and the new
        // counts.
        mAbPullListView.setTotalItemCount(mtotalItemCount);
        if (firstVisible == mfirstVisibleItem) {
            return;
        }
        firstVisible = mfirstVisibleItem;
        visibleCount = mvisibleItemCount;
        totalCount = mtotalItemCount;
    }
    /**
     * 自动播放第一个完全可见的视频，没有则释放所有视频
     *
     * @param view
     */
    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        // Walks the visible children in order and acts on the first one whose player view is
        // visible and fully on screen.
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.videoplayer) != null
                    && view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() == View.VISIBLE) {
                JCVideoPlayerStandard videoPlayerStandard = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
                Rect rect = new Rect();
                videoPlayerStandard.getLocalVisibleRect(rect);
                int videoheight = (int) videoPlayerStandard.getHeight();
                Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
                // Fully visible means the local visible rectangle spans the whole player: top 0
                // and bottom equal to its height, e.g. 0 and 200 for a 200-pixel player; a partly
                // hidden player gives a nonzero top or a smaller bottom.
                if (rect.top == 0 && rect.bottom == videoheight) {
                    //当前视图可见
                    if (videoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_NORMAL ||
                            videoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_ERROR) {
                        Log.e("videoTest", videoPlayerStandard.currentState + "======================performClick======================");
                        videoPlayerStandard.startButton.performClick();
                        CMApplication.purseApp.VideoPlaying = videoPlayerStandard;
                    }
                    return;
                }
            }
        }
        // Reached only when no child qualified: every video is released and the shared reference
        // cleared.
        Log.e("videoTest", "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        if (CMApplication.purseApp.VideoPlaying != null) {
            CMApplication.purseApp.VideoPlaying  = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The no-network banner is re-evaluated on every resume.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
        // SpeakFragment.first == 2 asks to drop the entry at SpeakFragment.mposition from the
        // shown list; resetting first to 0 makes the removal happen once.
        if(SpeakFragment.first==2){
            mNewsList.remove(SpeakFragment.mposition);
            mAdapter.notifyDataSetChanged();
            SpeakFragment.first=0;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getId();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops every video and clears the shared player reference.
        JCVideoPlayer.releaseAllVideos();
        if (CMApplication.purseApp.VideoPlaying != null) {
            CMApplication.purseApp.VideoPlaying  = null;
        }
    }

    /**
     * Removes an entry from the tab-0 cache only, not the shown list, and shows the empty view
     * when the cache becomes empty; position must be within the cache's range or ArrayList.remove
     * throws.
     */
    public static void del(int position){
        mNewsList1.remove(position);
        if(mNewsList1.size()==0){
            ll_no.setVisibility(View.VISIBLE);
        }
    }
}
