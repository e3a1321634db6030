/*
 * Shows the user's own resource-trade entries, fetched with the stored token, in a paged grid with
 * two tabs. Rows arrive through two queued task items: item1 reloads the first page of the
 * selected tab, and item2 appends the next batch. getRefreshData and getMoreList must run before
 * either item is executed, because they create the items; tab clicks, pull gestures and onResume
 * then enqueue them. The first page of tab 0 is cached in a static list and that of tab 1 in an
 * instance list, so switching tabs can redraw without a request. Static fields let other code
 * delete tab-0 rows and ask for a reload on the next resume.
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
import com.renrano.communityuser.adapter.CommunityResourcetradeListItemAdapter;
import com.renrano.communityuser.bean.ResourcetradeBean;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.PullToRefreshView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class CommunityMeResourcetradListActivity extends BaseAppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{

    private LinearLayout back_layout;
    private TextView title_name;
    private RelativeLayout rl_tab_1;
    private RelativeLayout rl_tab_2;
    private TextView tab_tv_1;
    private TextView tab_tv_2;
    private View tab_v_1;
    private View tab_v_2;
    private AppGridView mAbPullListView;
    /**
     * Static so the static del method can show the empty-state view; it holds the view of
     * whichever activity instance last ran initViews.
     */
    private static LinearLayout ll_no;
    private LinearLayout ll_net;
    private LinearLayout ll_item;

    private CommunityMeResourcetradListActivity mActivity;

    PullToRefreshView mPullToRefreshView;

    public UpdateFavorableUI updateUI;
    private CommunityResourcetradeListItemAdapter mAdapter;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Despite the name this is a row offset, not a page number: it steps by pageSize, so the
     * second batch is requested at 10 and the third at 20.
     */
    private int currentPage = 0;
    private int pageSize = 10;

    /**
     * Result of the latest request, shared by item1 and item2; each update copies it into the
     * displayed list and then clears it.
     */
    private List<ResourcetradeBean> mList = new ArrayList<ResourcetradeBean>();
    /**
     * Rows currently bound to the grid; every adapter created here wraps this same list.
     */
    private ArrayList<ResourcetradeBean> mNewsList = new ArrayList<ResourcetradeBean>();
    /**
     * First page of tab 0, kept so a later switch back to tab 0 can redraw without a request;
     * being static it outlives the activity, and it is the list del edits.
     */
    public static ArrayList<ResourcetradeBean> mNewsList1 = new ArrayList<ResourcetradeBean>();
    /**
     * First page of tab 1; load-more batches go only into mNewsList, never into either cache.
     */
    private ArrayList<ResourcetradeBean> mNewsList2 = new ArrayList<ResourcetradeBean>();

    /**
     * Selected tab, 0 or 1, sent as the type parameter of each request and used to pick which
     * cache list to fill or read.
     */
    private int tab = 0;
    /**
     * Tab 1's cache is reused only while this is 0; any other value forces a fresh request on
     * switching to tab 1.
     */
    public static int index = 0;
    /**
     * Reload flag read in onResume: when it is 1 the current tab is refetched and the flag is
     * reset to 0.
     */
    public static int change = 0;

    /**
     * Scroll position recorded by onScroll for autoPlayVideo; visibleCount bounds how many
     * children that loop inspects.
     */
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_me_resourcetradelist);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews(){
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        rl_tab_1 = (RelativeLayout) findViewById(R.id.rl_tab_1);
        rl_tab_2 = (RelativeLayout) findViewById(R.id.rl_tab_2);
        tab_tv_1 = (TextView) findViewById(R.id.tab_tv_1);
        tab_tv_2 = (TextView) findViewById(R.id.tab_tv_2);
        tab_v_1 = (View) findViewById(R.id.tab_v_1);
        tab_v_2 = (View) findViewById(R.id.tab_v_2);
        mAbPullListView = (AppGridView) findViewById(R.id.lv_main);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);

        mAbPullListView.setFocusable(false);

        // Online, the content area stays hidden behind the loading dialog until item1's update
        // makes it visible.
        if (AbAppUtil.isNetworkAvailable(this)){
            LoadDialog.show(mActivity);
            ll_item.setVisibility(View.GONE);
            refreshListView();
            // Both items are built before item1 is executed; the header and footer refresh
            // handlers also rely on them existing.
            getRefreshData();
            getMoreList();

            mAbTaskQueue.execute(item1);
        }else {
            // Built even when offline so a later pull gesture has items to enqueue.
            getRefreshData();
            getMoreList();
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
        initEvents();
    }

    @Override
    protected void initEvents(){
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

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        initActions();
    }

    @Override
    protected void initActions(){
        title_name.setText("我的资源");
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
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

                // A non-empty cache is redrawn directly; the offset resets to 0 because a cache
                // holds only the first page, so the next load-more asks for offset 10.
                if (mNewsList1.size() > 0){
                    currentPage = 0;
                    mNewsList.clear();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mNewsList1);
                    // The fourth argument is 1 for tab 0 and 0 for tab 1, the same mapping item1
                    // and item2 use.
                    mAdapter = new CommunityResourcetradeListItemAdapter(mNewsList, mActivity, tab, 1, "");
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else {
                    if (AbAppUtil.isNetworkAvailable(this)){
                        LoadDialog.show(mActivity);
                        refreshListView();
                        getRefreshData();
                        getMoreList();

                        mAbTaskQueue.execute(item1);
                    }else {
                        ll_net.setVisibility(View.VISIBLE);
                        showToast("请检查网络");
                    }
                }
                // Any playing video is stopped on every tab switch, and the shared playing-player
                // reference is cleared.
                JCVideoPlayer.releaseAllVideos();
                CMApplication.purseApp.VideoPlaying = null;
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

                // Unlike tab 0, the cache is also bypassed when the static index is not 0.
                if (mNewsList2.size() > 0 && index == 0){
                    currentPage = 0;
                    mNewsList.clear();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mNewsList2);
                    mAdapter = new CommunityResourcetradeListItemAdapter(mNewsList, mActivity, tab, 0, "");
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else {
                    if (AbAppUtil.isNetworkAvailable(this)){
                        LoadDialog.show(mActivity);
                        refreshListView();
                        getRefreshData();
                        getMoreList();

                        mAbTaskQueue.execute(item1);
                    }else {
                        ll_net.setVisibility(View.VISIBLE);
                        showToast("请检查网络");
                    }
                }
                JCVideoPlayer.releaseAllVideos();
                CMApplication.purseApp.VideoPlaying = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a 1 s delay item2 is enqueued and the footer indicator is closed at once, without
        // waiting for the batch's update.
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
        // Same pattern as the footer: item1 is enqueued after 1 s and the header indicator is
        // closed immediately.
        mPullToRefreshView.postDelayed(new Runnable(){
            @Override
            public void run(){
                mAbTaskQueue.execute(item1);
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    AbTaskItem item1;
    /**
     * Builds a fresh item1 whose listener fetches offset 0 in get and, in update, replaces both
     * the displayed list and the current tab's cache.
     */
    private void getRefreshData(){
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener(){
            // Each call creates a new listener, so this captured tab belongs to one request only.
            private int reqTab;
            @Override
            public void get(){
                // Recorded when the request starts so update can tell whether the user changed tab
                // while it was pending.
                reqTab = tab;
                currentPage = 0;
                mList = CMApplication.cRequest.getMimeResourceTrade(CMApplication.preferences.getString("token"), "" + tab, "" + currentPage, "" + pageSize);
            }
            @Override
            public void update(){
                // A result for a tab that is no longer selected is dropped, so tab-0 rows never
                // land in tab 1's cache or view; the dialog is still dismissed.
                if (reqTab != tab){
                    LoadDialog.dismiss(mActivity);
                    return;
                }
                // Both the displayed list and the cache are emptied before the result is checked,
                // so a null or empty reply leaves the tab blank with the empty-state view shown.
                mNewsList.clear();
                if (tab == 0){
                    mNewsList1.clear();
                }else {
                    mNewsList2.clear();
                }

                LoadDialog.dismiss(mActivity);
                ll_item.setVisibility(View.VISIBLE);
                if (mList != null && mList.size() > 0){
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    if (tab == 0){
                        mNewsList1.addAll(mList);
                    }else {
                        mNewsList2.addAll(mList);
                    }
                    mAdapter = new CommunityResourcetradeListItemAdapter(mNewsList, mActivity, tab, tab == 0 ? 1 : 0, "");
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // The rows were already copied by addAll, so clearing mList does not affect
                    // the displayed list or the cache.
                    mList.clear();
                }else {
                    if (mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    AbTaskItem item2;
    /**
     * Builds item2, which advances the offset by pageSize and appends the batch to the displayed
     * list only.
     */
    private void getMoreList(){
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener(){
            @Override
            public void get(){
                // Example: after the first page currentPage is 0, so this requests offset 10 with
                // size 10; a null or empty reply rolls it back to 0, so the next attempt asks for
                // 10 again.
                currentPage = currentPage + pageSize;
                mList = CMApplication.cRequest.getMimeResourceTrade(CMApplication.preferences.getString("token"), "" + tab, "" + currentPage, "" + pageSize);
                if (mList == null || mList.size() == 0){
                    currentPage = currentPage - pageSize;
                }
            }
            @Override
            public void update(){
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0){
                    mNewsList.addAll(mList);
                    // The adapter is rebuilt over the whole list, so the grid is repositioned
                    // explicitly on the next line.
                    mAdapter = new CommunityResourcetradeListItemAdapter(mNewsList, mActivity, tab, tab == 0 ? 1 : 0, "");
                    mAbPullListView.setAdapter(mAdapter);
                    // With currentPage 10 this selects row 9, the last row of the previous batch,
                    // keeping the user near where the new rows begin.
                    mAbPullListView.setSelection(currentPage - 1);
                    // An empty batch leaves mNewsList as it is (get() moved the offset back);
                    // only the adapter is notified.
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                }else {
                    if (mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    private void refreshListView(){
    }

    /**
     * Handler that other code can post to; what == 1 redraws the current adapter, and any other
     * what is ignored.
     */
    public class UpdateFavorableUI extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only logs the state; no playback is started from here.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                Log.e("videoTest", "SCROLL_STATE_IDLE");
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");
                break;
            case SCROLL_STATE_FLING:
                Log.e("videoTest", "SCROLL_STATE_FLING");
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //首个可见位置没有变化,说明没有产生滑动,不处理
        if (firstVisible == firstVisibleItem){
            return;
        }
        // All three values are updated together, and only when the first visible item changes.
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }

    /**
     * Walks the visible children from the top and starts the first player that is completely on
     * screen if its state is 0 or 7. The first fully visible player ends the search even when it
     * is in another state. If no child has a visible, fully shown player, every video is released.
     */
    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        for (int i = 0; i < visibleCount; i++) {
            // Children with no player, or whose player is not visible, are skipped.
            if (view == null || view.getChildAt(i) == null || view.getChildAt(i).findViewById(R.id.videoplayer) == null) {
                continue;
            }
            if (view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() != View.VISIBLE) {
                continue;
            }

            JCVideoPlayerStandard jcVideoPlayer = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
            Rect rect = new Rect();
            jcVideoPlayer.getLocalVisibleRect(rect);
            int videoheight3 = jcVideoPlayer.getHeight();
            Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight3 + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
            // Example: a 300-pixel player scrolled half off the top gives rect.top 150 and is
            // skipped; only top 0 with bottom 300 qualifies.
            if (rect.top == 0 && rect.bottom == videoheight3) {

                if (jcVideoPlayer.currentState == 0 || jcVideoPlayer.currentState == 7) {
                    Log.e("videoTest", jcVideoPlayer.currentState + "======================performClick======================");
                    jcVideoPlayer.startButton.performClick();
                    // Records the started player in the application-wide field that tab switches,
                    // onStop and the release path below clear.
                    CMApplication.purseApp.VideoPlaying = jcVideoPlayer;
                }
                return;
            }
        }
        Log.e("videoTest", "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The no-network bar is re-evaluated each time the activity returns to the foreground.
        if (!inspectNet()){
            ll_net.setVisibility(View.VISIBLE);
        }else {
            ll_net.setVisibility(View.GONE);
        }
        // The reload builds new items and enqueues item1 for the current tab; change is reset even
        // when offline, so a missed reload is not retried on the next resume.
        if (change == 1){
            if (AbAppUtil.isNetworkAvailable(this)){
                LoadDialog.show(mActivity);
                ll_item.setVisibility(View.GONE);
                refreshListView();
                getRefreshData();
                getMoreList();

                mAbTaskQueue.execute(item1);
            }else {
                ll_net.setVisibility(View.VISIBLE);
                showToast("请检查网络");
            }
            change = 0;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getId();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops all videos when the activity leaves the screen and clears the shared playing
        // reference.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    //从“我的资源”列表中移除一项,列表为空时显示无数据提示
    public static void del(int pos){
        mNewsList1.remove(pos);
        if (mNewsList1.size() == 0){
            ll_no.setVisibility(View.VISIBLE);
        }
    }

}
