/*
 * Shows a pull-to-refresh list of community posts that is fetched from the server in pages, where
 * list items may contain video players. Each onResume builds two task items, one for refresh and
 * one for load-more, hooks them to the list's pull listener and runs the refresh once. On the task
 * queue, get() fetches into the shared mList and update() moves the rows into mNewsList, which
 * backs the adapter. Both tasks share currentPage and mList. Stopping the activity releases every
 * video player and clears the global playing reference.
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

public class CommunityJianmeiActivity extends BaseAppCompatActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
    /**
     * item1 is the refresh task and item2 the load-more task; onResume replaces both each time it
     * runs.
     */
    AbTaskItem item1, item2;
    private AbTaskQueue mAbTaskQueue = null;
    private LinearLayout  back_layout;
    private TextView title_name;
    private LinearLayout ll_no,ll_net;
    private CommunityInterestolListAdapter mAdapter;
    private AbPullListView mAbPullListView;
    private CommunityJianmeiActivity mActivity;

    /**
     * A row offset rather than a page number: it steps by pageSize (0, 10, 20, …) and is sent to
     * the server as a string.
     */
    private int currentPage = 0;
    private int pageSize = 10;

    /**
     * mList holds the most recent server response, written in get() and read in update();
     * mNewsList accumulates every row the adapter shows.
     */
    private List<InterestolBean> mList = new ArrayList<>();
    private ArrayList<InterestolBean> mNewsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_speak);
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
        title_name.setText("靓美、揭丑");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
        }

    }

    /**
     * The listener reads the item1 and item2 fields only when a pull happens, so it runs whichever
     * items onResume built most recently.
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
     * A refresh resets the offset to 0 and replaces the whole displayed list with the first page.
     */
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                currentPage = 0;
                mList = CMApplication.cRequest.getHomepageOnline(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"),currentPage+"",pageSize+"");
            }
            @Override
            public void update() {
                // Clearing happens before the response is checked, so an empty or null refresh
                // leaves an empty list; the else branch notifies the adapter so that emptied list
                // is redrawn, and ll_no appears.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityInterestolListAdapter(mNewsList, mActivity,1,"");
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // The rows are already copied into mNewsList, so clearing the response list
                    // leaves the displayed data intact.
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                mAbPullListView.stopRefresh();
            }
        };
    }

    /**
     * Load-more appends the next page to mNewsList; when a page comes back empty, get() has
     * already restored the offset, so the next pull asks for the same page again.
     */
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                // The offset advances before the request and is rolled back when the page
                // comes back empty or null.
                currentPage += pageSize;
                mList = CMApplication.cRequest.getHomepageOnline(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"),currentPage+"",pageSize+"");
                if (mList == null || mList.size() == 0) {
                    currentPage -= pageSize;
                }
            }
            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    // A new adapter is set over the grown list, which resets the scroll position
                    // and is why setSelection follows.
                    mAdapter = new CommunityInterestolListAdapter(mNewsList, mActivity,1,"");
                    mAbPullListView.setAdapter(mAdapter);
                    // With currentPage at 10 after the second page, this selects position 9, so
                    // the list stays near where the previous data ended instead of jumping to the
                    // top.
                    mAbPullListView.setSelection(currentPage-1);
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

    public  int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The total count goes to the list on every callback, before the early return below.
        mAbPullListView.setTotalItemCount(totalItemCount);
        // Repeated callbacks with the same first visible item are ignored, so visibleCount and
        // totalCount are updated only when the first visible row changes.
        if(this.firstVisible == firstVisibleItem){
            return;
        }else{
            this.firstVisible = firstVisibleItem;
        }
        this.visibleCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }

    /**
     * Walks the visible children up to visibleCount and skips any child without a visible
     * videoplayer view; the first fully visible player is started if its currentState is 0 or 7
     * and is stored as the app-wide playing player. If no child has a fully visible player, all
     * players are released and the reference is cleared.
     */
    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null) {
                if (view.getChildAt(i).findViewById(R.id.videoplayer) == null || view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() != View.VISIBLE) {
                    continue;
                }
                final JCVideoPlayerStandard player = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
                Rect rect = new Rect();
                player.getLocalVisibleRect(rect);
                int videoheight3 = player.getHeight();
                Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight3 + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
                // Only a fully visible player is started
                if (rect.top == 0 && rect.bottom == videoheight3) {
                    if (player.currentState == 0 || player.currentState == 7) {
                        Log.e("videoTest", player.currentState+"======================performClick======================");
                        player.startButton.performClick();
                        CMApplication.purseApp.VideoPlaying = player;
                    }
                    // Returning here keeps the other players from being released once a fully
                    // visible one is found.
                    return;
                }
            }
        }
        Log.e("videoTest", "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }
    public UpdateFavorableUI updateUI;
    @Override
    protected void onResume() {
        super.onResume();
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
        // Tasks and listener are rebuilt on every resume, so coming back to this screen reloads
        // from offset 0 behind a loading dialog.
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

    /**
     * Message 1 redraws the current adapter; any other message is ignored.
     */
    public  class UpdateFavorableUI extends Handler {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getId();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here means no video keeps playing once the screen is hidden, and the cleared
        // global reference no longer points at this screen's player.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

}
