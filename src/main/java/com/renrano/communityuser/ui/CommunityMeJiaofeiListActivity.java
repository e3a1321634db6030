/*
 * Shows the user's payment records as a pull-to-refresh list of ActivityModels, ten per page,
 * driven by two task items on the shared AbTaskQueue. Unlike initViews, every onResume with
 * network rebuilds the pull listener and both tasks, then queues a refresh, so the list reloads
 * from offset 0 each time the screen returns. In each task, get() only sets currentPage; update()
 * copies whatever mList holds into mNewsList, swaps in a new adapter and stops the pull animation.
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

/**
 * 缴费记录
 */

public class CommunityMeJiaofeiListActivity extends BaseAppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {


    private LinearLayout back_layout;
    private TextView title_name;

    private LinearLayout ll_no;
    private LinearLayout ll_net;
    private AbPullListView mAbPullListView;
    /**
     * Instance fields here, so no other code can reach the list or adapter.
     */
    private CommunityImActivityListAdapter mAdapter;

    private CommunityMeJiaofeiListActivity mActivity;

    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Null until the first onResume with network, which also installs the pull listener that runs
     * them.
     */
    AbTaskItem item1, item2;
    /**
     * Item offset (0, 10, 20, ...) rather than a page number.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * Batch read by update(); it is cleared after copying.
     */
    private List<ActivityModels> mList = new ArrayList<>();
    private ArrayList<ActivityModels> mNewsList = new ArrayList<>();
    /**
     * Passed to the adapter on refresh only; load-more passes a literal 0, and nothing in this
     * class changes tab.
     */
    private int tab = 0;

    public UpdateFavorableUI updateUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_me_jiaofeilist);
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
        ll_no = (LinearLayout) findViewById(R.id.ll_no);

        // Pulls are enabled here, but gestures run no task until onResume sets the listener.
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
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("缴费记录");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout://返回按钮
                finish();
                break;
        }
    }

    //设置下拉刷新和上拉加载监听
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

    //下拉刷新
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void update() {
                // Clearing first lets an empty result leave the list blank and show ll_no.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityImActivityListAdapter(mNewsList, mActivity, tab);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Nothing in this class turns load-more back on, so after one empty refresh it
                    // stays off until the activity is recreated.
                    mAbPullListView.setPullLoadEnable(false);
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Closes the refresh header in both branches.
                mAbPullListView.stopRefresh();
            }

            @Override
            public void get() {
                // Each refresh restarts the offset at 0.
                currentPage = 0;
            }
        };
    }

    //上拉加载
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityImActivityListAdapter(mNewsList, mActivity,0);
                    mAbPullListView.setAdapter(mAdapter);
                    // For example, after one load-more currentPage is 10, so position 9 is
                    // selected.
                    mAbPullListView.setSelection(currentPage - 1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Closes the load-more footer whether or not rows arrived.
                mAbPullListView.stopLoadMore();
            }

            @Override
            public void get() {
                // The offset grows on every load-more whatever comes back: 0, 10, 20.
                currentPage = currentPage + pageSize;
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
            // 当不滚动时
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

    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;


    @Override
    public void onScroll(AbsListView view, int fv, int vc, int t) {

        // Forwarded on every callback; the cached fields below update only when the first visible
        // index changes.
        mAbPullListView.setTotalItemCount(t);

        if (firstVisible == fv) { //第一个可见项未变化时不更新
        } else {
            firstVisible = fv; //列表中的第一个可见项的索引，从0开始
            visibleCount = vc;  //列表中可见项的数量。
            totalCount = t;
        }
    }

    //自动播放完全可见的视频，没有则释放所有视频
    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  "
                + visibleCount);

        // Children are indexed from the first visible row, not by adapter position.
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.videoplayer) != null) {

                if (view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() != View.VISIBLE) {
                    continue;
                }

                JCVideoPlayerStandard videoplayer = ((JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer));
                Rect r = new Rect();
                videoplayer.getLocalVisibleRect(r);

                int videoheight3 = videoplayer.getHeight();
                Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight3 + "===rect.top:" + r.top + "===rect.bottom:" + r.bottom);

                // The player must be visible from its top to its full height; for a 300-px player,
                // rect 0..300 passes and 40..300 does not.
                if (r.top == 0 && r.bottom == videoheight3) {
                    if (videoplayer.currentState == JCVideoPlayerStandard.CURRENT_STATE_NORMAL || videoplayer.currentState == JCVideoPlayerStandard.CURRENT_STATE_ERROR) {
                        Log.e("videoTest", videoplayer.currentState + "======================performClick======================");
                        videoplayer.startButton.performClick();
                        CMApplication.purseApp.VideoPlaying = videoplayer;
                    }
                    return;
                }

            }
        }
        Log.e("videoTest", "======================releaseAllVideos=====================");
        // Reached only when no fully visible player was found.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }

        // Runs on every resume with network: new listener, new tasks and a fresh refresh behind
        // the load dialog, which update() dismisses.
        if(AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            refreshListView();
            getRefreshData();
            getMoreList();
            mAbTaskQueue.execute(item1);
        } else {
            // Shows the banner again because isNetworkAvailable can disagree with inspectNet
            // above.
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Row clicks take no action.
        switch (adapterView.getId()) {
            case R.id.lv_main:
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops every player when the screen leaves view and clears the app-wide playing
        // reference.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }


    /**
     * A message with what == 1 redraws the current adapter, which must already have been set by a
     * loaded batch.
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

}
