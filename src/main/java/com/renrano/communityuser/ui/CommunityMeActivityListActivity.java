/*
 * Shows the activities the user signed up for in a pull-to-refresh list, fetched page by page
 * through two queued tasks. item1 resets the paging value to 0 and rebuilds the list, while item2
 * adds 10 and appends. Both fetch with the token from preferences into mList, and their update
 * steps copy those rows into mNewsList, the list behind the adapter. Refresh and load-more
 * gestures just re-run these tasks on the shared AbTaskQueue. Scroll callbacks record the visible
 * range that autoPlayVideo uses to start one fully visible video, and onStop releases any playing
 * video.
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
import android.widget.TextView;

import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityImActivityListAdapter;
import com.renrano.communityuser.bean.ActivityModels;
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

/*
 * 功能: 社区 -- 我报名的活动集合
 */
public class CommunityMeActivityListActivity extends BaseAppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
    private LinearLayout back_layout, ll_net, ll_no;
    private TextView title_name;
    public UpdateFavorableUI updateUI;

    private CommunityMeActivityListActivity mActivity;

    /**
     * item1 is the refresh task and item2 the load-more task; both are null until getRefreshData
     * and getMoreList assign them.
     */
    AbTaskItem item1,item2;

    private AbTaskQueue mAbTaskQueue = null;

    /**
     * Holds only the rows of the latest fetch; each update copies them out and then clears it.
     */
    private List<ActivityModels> mList;
    /**
     * Every row shown so far; the adapter is built on this list, so a refresh clears it and a
     * load-more appends to it.
     */
    private ArrayList<ActivityModels> mNewsList;

    private CommunityImActivityListAdapter mAdapter;
    private AbPullListView mAbPullListView;

    /**
     * Sent as the page argument: a refresh sets it to 0 and each load-more adds 10, so successive
     * calls send 0, 10, 20 with pageSize 10.
     */
    private int currentPage = 0;
    private int pageSize = 10;

    /**
     * Last scroll range recorded by onScroll, read by autoPlayVideo.
     */
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;

    /**
     * Both lists are created here so the update steps never meet a null list.
     */
    public CommunityMeActivityListActivity(){
        mList = new ArrayList<ActivityModels>();
        mNewsList = new ArrayList<ActivityModels>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_me_activtiylist);

        mAbTaskQueue = AbTaskQueue.getInstance();

        // Other code can post message 1 to this handler to redraw the adapter.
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
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        // These three setup calls must run before the execute below, because item1 stays null
        // until getRefreshData assigns it.
        refreshListView(); // 加载刷新ListView
        getRefreshData(); // 加载刷新
        getMoreList(); // 加载更多
        if (AbAppUtil.isNetworkAvailable(this)) { // 网络
            LoadDialog.show(mActivity);
            // The list stays hidden behind the loading dialog until the refresh task's update
            // shows it again.
            mAbPullListView.setVisibility(View.GONE);
            mAbTaskQueue.execute(item1);
        } else {
            ll_net.setVisibility(View.VISIBLE); // 没有网络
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
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("我报名的活动"); //标题
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout: // 返回
                finish();
                break;
        }
    }

    /**
     * 刷新Listview
     */
    private void refreshListView() {
        // The listener reads item1 and item2 only when a gesture fires, so it works even though
        // the tasks are built after it is set.
        mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                mAbTaskQueue.execute(item1);
            }

            @Override
            public void onLoadMore() {
                mAbTaskQueue.execute(item2); // 加载下一页数据
            }
        });
    }

    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {

            @Override
            public void get() {
                // Resetting before the fetch makes every refresh start from the first page, even
                // after several load-mores.
                currentPage = 0;
                mList = CMApplication.cRequest.getMimeActivity(CMApplication.preferences.getString("token"),
                        currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                // Clearing first makes a refresh replace the rows instead of adding to them; on an
                // empty result the adapter is still notified, so the old rows disappear.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                mAbPullListView.setVisibility(View.VISIBLE);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mAbPullListView.setPullLoadEnable(true);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityImActivityListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // mNewsList already holds its own references, so clearing mList leaves the
                    // shown rows intact.
                    mList.clear();
                } else {
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    // An empty first page turns off load-more. A later refresh that returns rows
                    // turns it back on.
                    mAbPullListView.setPullLoadEnable(false);
                    ll_no.setVisibility(View.VISIBLE);
                }
                // stopRefresh runs on both branches, so the pull header always closes.
                mAbPullListView.stopRefresh();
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
                // After the first load-more the value is 10, then 20, matching a pageSize of 10.
                currentPage = currentPage + 10;
                mList = CMApplication.cRequest.getMimeActivity(CMApplication.preferences.getString("token"),
                        currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                // A null or empty page leaves the rows unchanged, but currentPage keeps the added
                // 10, so the next load-more sends the following value.
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    // The adapter is rebuilt on the grown list, which resets the scroll position,
                    // so setSelection below moves the view back.
                    mAdapter = new CommunityImActivityListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    // With currentPage at 10 after the first load-more, this selects row 9, the
                    // last row of a full first page, keeping the reader near where loading began.
                    mAbPullListView.setSelection(currentPage-1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // Runs whether or not rows arrived, so the load-more footer always closes.
                mAbPullListView.stopLoadMore();
            }
        };
    }

    /**
     * 接收刷新数据消息
     */
    public class UpdateFavorableUI extends Handler {

        /**
         * Only what 1 is handled: it redraws the current adapter from mNewsList, and other codes
         * are ignored.
         */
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only logs the scroll state; nothing here starts or stops a video.
        switch (scrollState) {
            case SCROLL_STATE_FLING: // 接表示屏幕在滚动但是用户的手指已经离开屏幕
                Log.e("videoTest", "SCROLL_STATE_FLING");
                break;
            case SCROLL_STATE_IDLE://当屏幕停止滚动时
                Log.e("videoTest", "SCROLL_STATE_IDLE");
                break;
            case SCROLL_STATE_TOUCH_SCROLL://当滚动时
                Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The total is passed on every call, before the early return, so the pull list's count
        // stays current even when the first row has not moved.
        this.mAbPullListView.setTotalItemCount(totalItemCount);

        // The range fields change only when the first visible row changes; if the list grows from
        // 10 to 20 rows while row 3 stays first, totalCount keeps its old value.
        if (this.firstVisible == firstVisibleItem) {
            return;
        }

        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }

    /**
     * Walks the visible rows in order and starts the first video player that is shown in full, or
     * releases all videos when none is.
     */
    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        // getChildAt counts from the first visible view, so i runs over the visibleCount rows on
        // screen.
        for (int i = 0; i < visibleCount; i++) {
            if (view == null || view.getChildAt(i) == null || view.getChildAt(i).findViewById(R.id.videoplayer) == null || (view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() != View.VISIBLE)) {
                continue;
            }
            JCVideoPlayerStandard videoView = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);

            Rect rect = new Rect();
            videoView.getLocalVisibleRect(rect);
            int videoheight = videoView.getHeight();
            Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
            // Only a player shown in full qualifies: with a height of 400, a rect from 0 to 400
            // plays, while 0 to 250 (cut off below) or 120 to 400 (cut off above) is skipped.
            if (rect.top != 0 || rect.bottom != videoheight) {
                continue;
            }

            // 播放器处于初始或出错状态时才自动开始播放
            if (videoView.currentState == 0 || videoView.currentState == 7) {
                Log.e("videoTest", videoView.currentState + "======================performClick======================");
                // Starting through the start button takes the same path as a tap, and the player
                // is then stored as the app-wide playing one.
                videoView.startButton.performClick();
                CMApplication.purseApp.VideoPlaying = videoView;
            }
            // Returns at the first fully visible player whether or not it was started, so at most
            // one starts and the release below is skipped.
            return;
        }

        Log.e("videoTest", "======================releaseAllVideos=====================");
        // Reached only when no visible row has a fully shown player.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the no-network banner follows the current state;
        // no reload is started here.
        if (!inspectNet()) {// 无网络
            ll_net.setVisibility(View.VISIBLE);
        } else {// 有网络
            ll_net.setVisibility(View.GONE);
        }
    }

    /**
     * 监听点击监听器
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here keeps video from playing once the screen is hidden, and clearing the
        // shared reference drops the player that was stopped.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }
}
