/*
 * Shows the signed-in user's community posts in a pull-to-refresh list, fetched ten at a time
 * through the shared AbTaskQueue. Two task items share the activity's fields. Each get() fetches a
 * batch into mList, and the matching update() copies it into mNewsList, builds a new adapter and
 * stops the pull animation. A refresh restarts at offset 0 and replaces the list, while load-more
 * appends. The list and adapter are static so that del() can remove a row from outside, and
 * onResume applies a pending item change left by ImItemFragment.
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
import com.renrano.communityuser.adapter.CommunityInterestolListAdapter;
import com.renrano.communityuser.bean.InterestolBean;
import com.renrano.communityuser.fragment.ImItemFragment;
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
 * 我的社群动态
 */

public class CommunityMeImListActivity extends BaseAppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {


    private LinearLayout back_layout;
    private TextView title_name;

    /**
     * Static so the static del() can show the empty view; it holds the view of whichever instance
     * ran initViews last.
     */
    private static LinearLayout ll_no;
    private LinearLayout ll_net;
    private AbPullListView mAbPullListView;
    /**
     * Static and replaced by every non-empty update(); del(), onResume and the handler all call
     * into it.
     */
    private static CommunityInterestolListAdapter mAdapter;

    private CommunityMeImListActivity mActivity;

    private AbTaskQueue mAbTaskQueue = null;
    /**
     * item1 is the refresh task and item2 the load-more task; initViews builds both before the
     * first execute.
     */
    AbTaskItem item1, item2;
    /**
     * Holds an item offset rather than a page number (0, 10, 20, ...), sent as the page argument
     * of the request.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * Batch returned by the last get(); update() clears it after copying so the same rows are
     * never appended twice.
     */
    private List<InterestolBean> mList = new ArrayList<>();
    /**
     * Accumulated rows the adapter shows: refresh clears it, load-more appends, del() removes.
     */
    private static ArrayList<InterestolBean> mNewsList = new ArrayList<>();

    /**
     * Handler on which a message with what == 1 makes the adapter redraw.
     */
    public UpdateFavorableUI updateUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_me_imlist);
        // The queue and mActivity must be set before initViews, because initViews executes item1
        // and the tasks use mActivity.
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

        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);

        // item1, item2 and the pull listener are set up even with no network, so a later pull
        // loads the list.
        refreshListView();
        getRefreshData();
        getMoreList();
        if (AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            // The list stays hidden behind the load dialog until item1's update() makes it visible
            // again.
            mAbPullListView.setVisibility(View.GONE);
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
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("我的社群动态");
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
                // Clearing first means a refresh that returns nothing leaves the list empty and
                // falls through to the empty view.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                mAbPullListView.setVisibility(View.VISIBLE);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    // Re-enables load-more, which an earlier empty refresh switched off.
                    mAbPullListView.setPullLoadEnable(true);
                    mNewsList.addAll(mList);
                    // A new adapter over the same mNewsList each time, so mAdapter always points
                    // at the one attached to the list.
                    mAdapter = new CommunityInterestolListAdapter(mNewsList, mActivity, 1, "");
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // An empty or null result still notifies any existing adapter of the cleared
                    // list, disables load-more and shows ll_no.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    mAbPullListView.setPullLoadEnable(false);
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Runs in both branches so the refresh header always closes.
                mAbPullListView.stopRefresh();
            }

            @Override
            public void get() {
                currentPage = 0;
                // Restarts at offset 0 and asks for pageSize rows, with the login token from
                // preferences.
                mList = CMApplication.cRequest.getMimeInterestOnline(CMApplication.preferences.getString("token"), "" + currentPage, "" + pageSize);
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
                    mAdapter = new CommunityInterestolListAdapter(mNewsList, mActivity, 1, "");
                    mAbPullListView.setAdapter(mAdapter);
                    // Jumps near the join of old and new rows; for example, after the second batch
                    // currentPage is 10, so position 9 is selected.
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
                // Advances by one page of items: 0, 10, 20. The offset grows only when the request
                // returns rows.
                int nextPage = currentPage + pageSize;
                mList = CMApplication.cRequest.getMimeInterestOnline(CMApplication.preferences.getString("token"), "" + nextPage, "" + pageSize);
                if (mList != null && mList.size() > 0) {
                    currentPage = nextPage;
                }
            }
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only logs the state; nothing here triggers autoPlayVideo.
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

    /**
     * Last scroll values, read by autoPlayVideo.
     */
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;


    @Override
    public void onScroll(AbsListView view, int fv, int vc, int t) {

        // Forwards the total count on every callback, even when the cached fields below are left
        // alone.
        mAbPullListView.setTotalItemCount(t);

        // The cache refreshes only when the first visible index moves, so visibleCount can lag if
        // only the count changes.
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

        // getChildAt takes indices relative to the first visible row, so i runs over on-screen
        // children, not adapter positions.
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

                // Fully visible means the local visible rect spans the whole player; a 300-px
                // player with rect 0..300 qualifies, one with 40..300 does not.
                if (r.top == 0 && r.bottom == videoheight3) {
                    // Starts only an idle or failed player; either way the first fully visible
                    // player ends the scan without releasing anything.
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
        // Reached only when no fully visible player was found; all players stop and the app-wide
        // playing reference is cleared.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inspectNet() comes from the base class and toggles the offline banner on each resume.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }

        // A value of 2 is the signal that ImItemFragment left an item change to apply, once a page
        // has loaded. The flag is reset on every resume, so each change is applied at most once.
        if (ImItemFragment.nochange == 2 && mAdapter != null) {
            // Passes the item index and the new count, both numeric and as text, recorded by
            // ImItemFragment.
            mAdapter.change(ImItemFragment.mindex, ImItemFragment.num,ImItemFragment.numStr);
        }
        ImItemFragment.nochange = 0;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Clicks on rows take no action.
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
        // Stops playback whenever the screen leaves view, so no video keeps playing in the
        // background.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }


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

    /**
     * Removes by position in mNewsList; the index must be in range, and an adapter must already
     * exist from a loaded batch.
     */
    public static void del(int index) {
        mNewsList.remove(index);
        if(mNewsList.size() == 0){
            ll_no.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }
}
