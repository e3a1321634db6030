/*
 * Shows a pull-to-refresh news list whose rows are built locally, and refreshes it each time the
 * activity resumes. When the network is available, onResume shows a loading dialog, registers the
 * pull callbacks, builds the refresh task item1 and the load-more task item2, and runs item1 on
 * the shared AbTaskQueue. Each task's get fills mList or moves state, and its update applies mList
 * to the views. mList is a staging list: update copies it into mNewsList, the adapter's backing
 * list, and then clears it. Row clicks open a video or text detail screen by position, scroll
 * callbacks record a snapshot for autoPlayVideo, and onStop releases all video players.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityPartybuildListAdapter;
import com.renrano.communityuser.adapter.HBaseAdapter;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;
import com.renrano.communityuser.view.HorizontalScrollMenu;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunityToutiaoActivity extends BaseAppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private CommunityToutiaoActivity mActivity;
    private AbPullListView mAbPullListView;
    private TextView title_name;
    private LinearLayout back_layout;
    private LinearLayout ll_net;
    private HorizontalScrollMenu hsm_container;
    public UpdateFavorableUI updateUI;
    private LinearLayout ll_no;
    private CommunityPartybuildListAdapter mAdapter;
    AbTaskItem item1, item2;
    String id;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * This is a row offset, not a page number: refresh resets it to 0 and each load more adds
     * pageSize, so it reads 0, 10, 20 and so on.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * A task's get fills this staging list, and update copies it into mNewsList and clears it, so
     * it is empty between tasks.
     */
    private List<PartyBuildModels> mList = new ArrayList<PartyBuildModels>();
    private ArrayList<PartyBuildModels> mNewsList = new ArrayList<PartyBuildModels>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_toutiao);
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
        hsm_container = (HorizontalScrollMenu) findViewById(R.id.hsm_container);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        hsm_container.setSwiped(false);
        MenuAdapter menuAdapter = new MenuAdapter();
        hsm_container.setAdapter(menuAdapter);
        initEvents();
    }

    /**
     * Menu labels and their ids are parallel arrays: MenuAdapter.onPageChanged uses the page index
     * to pick ids[page], so both arrays must keep the same length and order.
     */
    String[] names={"今日头条","头条","视频","财经","社区","军事"};
    String[] ids={"1","2","3","4","5","6"};
    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        mAbPullListView.setOnScrollListener(this);
        mAbPullListView.setOnItemClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("壹点头条");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            finish();
        }
    }

    private void refreshListView() {
        // The callbacks read item1 and item2 when a pull happens, not now, so getRefreshData and
        // getMoreList must have assigned them before the first pull; onResume does that right
        // after this call.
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

    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                // A refresh always starts again from offset 0, undoing any load-more advances.
                currentPage = 0;
                // Builds ten sample rows; i % 3 == 0 marks rows 0, 3, 6 and 9 as video rows
                // (content type "1" with a video path), and the other six get content type "0"
                // with only the image path.
                for (int i = 0; i < 10; i++) {
                    PartyBuildModels b = new PartyBuildModels();
                    b.setTitle("习近平会见新西兰总理");
                    b.setCreateTime("齐鲁晚报    2小时前");
                    if (i%3==0){
                        b.setContentType("1");
                        b.setVideoUrl("group1/M00/00/04/wKgBxFzOeYiAZuGrAIuSi7khNkU592.mp4");
                    }else {
                        b.setContentType("0");
                    }
                    b.setImgUrl("group1/M00/00/04/wKgBxFzOhBCAHTt3AAQiX5xUzHo894_150x150.png");
                    mList.add(b);
                }
            }

            @Override
            public void update() {

                // Refresh replaces rather than appends: mNewsList is emptied first, then refilled
                // from mList.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                mAbPullListView.setVisibility(View.VISIBLE);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    // A new adapter is built over mNewsList and set on every refresh, which also
                    // resets the list's scroll position.
                    mAdapter = new CommunityPartybuildListAdapter(mNewsList, mActivity, 1, "");
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // With no rows, the empty view ll_no is shown and pulling up to load more is
                    // turned off.
                    mAbPullListView.setPullLoadEnable(false);
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Ends the pull-down indicator on both branches, so the list leaves refresh mode
                // even when nothing came back.
                mAbPullListView.stopRefresh();

            }
        };
    }

    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                // Only the offset moves here and no rows are added to mList, which the last
                // refresh update left empty, so the update below takes its else branch and just
                // stops the load-more indicator.
                currentPage = currentPage + pageSize;

            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {

                    mNewsList.addAll(mList);
                    mAdapter = new CommunityPartybuildListAdapter(mNewsList, mActivity, 1, "");
                    mAbPullListView.setAdapter(mAdapter);
                    // Scrolls to position currentPage - 1, e.g. position 9 after the first load
                    // more moves the offset from 0 to 10.
                    mAbPullListView.setSelection(currentPage - 1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();

                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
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
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 当不滚动时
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
     * Last scroll snapshot from onScroll, which autoPlayVideo reads to know which children are on
     * screen.
     */
    public int firstVisible = 0, visibleCount = 0, totalCount = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The total is forwarded on every callback, before the early return, so the pull list
        // knows the current count even when the first visible row has not changed.
        mAbPullListView.setTotalItemCount(totalItemCount);
        // The snapshot is refreshed only when the first visible row changes, so a change in the
        // visible or total count alone leaves visibleCount and totalCount as they were.
        if (this.firstVisible == firstVisibleItem) {
            return;
        }
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }

    /**
     * Plays the first video whose player is fully on screen, and stops all players when none is.
     * It walks the visible children in order, skipping rows whose player view is missing or not
     * visible. A player counts as fully visible when its local visible rect runs from 0 to its own
     * height: height 200 with rect top 0 and bottom 200 qualifies, while top 40 does not. A
     * qualifying player is started by clicking its start button and stored in
     * CMApplication.purseApp.VideoPlaying. The method then returns whatever the player's state
     * was, so only the first qualifying row counts.
     */
    void autoPlayVideo(AbsListView view) {


        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        for (int i = 0; i < visibleCount; i++) {
            // getChildAt indexes on-screen children, so i counts from the first visible row, not
            // from the adapter's first position.
            if (view == null || view.getChildAt(i) == null || view.getChildAt(i).findViewById(R.id.videoplayer) == null || !(view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() == View.VISIBLE)) {
                continue;
            }
            JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
            Rect rect = new Rect();
            jcVideoPlayerStandard.getLocalVisibleRect(rect);
            int videoheight3 = jcVideoPlayerStandard.getHeight();
            Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight3 + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
            // 播放器完全可见，且处于初始或出错状态时自动播放
            if (rect.top == 0 && rect.bottom == videoheight3) {
                if (jcVideoPlayerStandard.currentState == 0
                || jcVideoPlayerStandard.currentState == 7) {
                    Log.e("videoTest", jcVideoPlayerStandard.currentState + "======================performClick======================");
                    jcVideoPlayerStandard.startButton.performClick();
                    CMApplication.purseApp.VideoPlaying = jcVideoPlayerStandard;
                }
                return;
            }
        }
        // Reached only when no visible row has a fully shown player, so every player is released
        // and the global reference cleared.
        Log.e("videoTest", "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The banner ll_net follows inspectNet here, but the branch below shows it again if
        // AbAppUtil.isNetworkAvailable reports no network.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
        if (AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            // The category menu is hidden, so the list is the only content shown while loading.
            hsm_container.setVisibility(View.GONE);
            mAbPullListView.setVisibility(View.VISIBLE);
            refreshListView();
            // Both task items are rebuilt on each resume before item1 runs, so the first load
            // after returning to the screen resets the offset and replaces the list.
            getRefreshData();
            getMoreList();
            mAbTaskQueue.execute(item1);
        } else {
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of mNewsList indexes, so position 1 maps to the first row.
        int p=position-1;
        int tag=parent.getId();
        switch (tag) {
            case R.id.lv_main:

                // Uses the same every-third rule as the rows built in getRefreshData: position 4
                // gives p = 3 and opens the video detail screen, while position 2 gives p = 1 and
                // opens the text detail screen.
                if (p % 3== 0) {
                    startActivity(new Intent(mActivity, CommunitySpeakShipinViewActivity.class).putExtra("id", mNewsList.get(p).getId()));
                } else {
                    startActivity(new Intent(mActivity, CommunitySpeakViewActivity.class).putExtra("id", mNewsList.get(p).getId()));
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any playing video when the screen is no longer visible and drops the global
        // reference to it.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    /**
     * Handler that refreshes the adapter on message what == 1; mAdapter must already exist, which
     * holds only after a task update has found rows.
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
     * Feeds the horizontal menu its labels from names and tracks the selected id; it supplies no
     * content views, and getContentViews resets id to the first entry.
     */
    class MenuAdapter extends HBaseAdapter {

        @Override
        public List<String> getMenuItems() {
            return Arrays.asList(names);
        }

        @Override
        public List<View> getContentViews() {
            List<View> list = new ArrayList<>();
            id=ids[0];
            return list;

        }

        @Override
        public void onPageChanged(int page, boolean isChildMenu) {
            // page indexes into ids, so page 2 selects "3".
            id=ids[page];
        }

        @Override
        public void setIndex(int i) {
        }
    }

}
