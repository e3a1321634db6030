/*
 * Shows a paged grid of resource-trade entries for the category id passed in the fragment
 * arguments. Loading goes through a shared task queue, and each task item has a get() step that
 * fetches into mList and an update() step that copies mList into mNewsList and rebinds the grid.
 * onResume reads the arguments, builds item1 (first page, from the network or a JSON cache in
 * preferences) and item2 (next page), then queues item1. Pull-down requeues item1 and pull-up
 * queues item2. The static fields change, nochange and id1 are shared by every instance and decide
 * whether a resume reloads.
 */
package com.renrano.communityuser.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrano.communityuser.BaseFragment;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityResourcetradeListItemAdapter;
import com.renrano.communityuser.bean.ResourcetradeBean;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.PullToRefreshView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself for clicks, item clicks, scroll events and both pull-to-refresh directions.
 */
public class CommunityResourcetradeItemFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private android.widget.LinearLayout ll_no;
    private AppGridView mAbPullListView;

    private AbTaskQueue mAbTaskQueue = null;
    private CommunityResourcetradeListItemAdapter mAdapter;
    /**
     * An item offset rather than a page number: it steps by pageSize, so it goes 0, 10, 20.
     */
    private int currentPage = 0;
    private int pageSize = 10;//页面大小

    //存放资产相关的数据
    private List<ResourcetradeBean> mList = new ArrayList<ResourcetradeBean>();
    /**
     * Backing list of the adapter, accumulating every page loaded since the last first-page load.
     */
    private ArrayList<ResourcetradeBean> mNewsList = new ArrayList<ResourcetradeBean>();

    PullToRefreshView mPullToRefreshView;
    private String id;
    private String name;
    /**
     * When it equals this fragment's id, onResume skips reloading and only resets nochange.
     */
    public static String id1 = "";
    /**
     * Static, so each resume overwrites it with the latest fragment's index.
     */
    public static int index;
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_resourcetrade_list, container, false);
        mAbTaskQueue = AbTaskQueue.getInstance();
        // Only messages with what 1 act, and they need mAdapter, which is only assigned once a
        // load has returned rows.
        updateUI = new UpdateFavorableUI();
        initViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        mAbPullListView = (AppGridView) findViewById(R.id.lv_main);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

        mAbPullListView.setFocusable(false);
        // The grid stays hidden until the first update() makes it visible.
        mAbPullListView.setVisibility(View.GONE);
        initEvents();
    }

    @Override
    protected void initEvents() {
        mAbPullListView.setOnItemClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        initActions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }


    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /*刷新*/
    public UpdateFavorableUI updateUI;
    int isView = 0;
    String ids1 = "";
    public static int change;
    public class UpdateFavorableUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    public static int nochange;


    @Override
    public void onResume() {
        super.onResume();
        Bundle data = getArguments();//获得从activity中传递过来的值
        // The arguments must carry a non-null "id", since it is dereferenced by equals below.
        id = data.getString("id");
        index = data.getInt("index");
        name = data.getString("name");
        type = data.getString("type");
        ids1 = CMApplication.preferences.getString("idsResourcetrade");
        // Reloads only when nochange is 0 and the id differs from id1. A nonzero nochange with a
        // different id does nothing and leaves nochange set.
        if (nochange == 0 && !id.equals(id1)) {
            // ids1 is comma-terminated, such as "3,7,". Prefixing a comma gives ",3,7,", so ",7,"
            // matches id 7 but not 17. The blocking dialog appears only for ids not yet cached.
            if (!("," + ids1).contains("," + id + ",")) {
                mAbPullListView.setVisibility(View.GONE);
                LoadDialog.show(getActivity());
            }
            // Both tasks are rebuilt before item1 runs, so item2 exists by the time a pull-up can
            // queue it.
            getRefreshData();
            getMoreList();
            mAbTaskQueue.execute(item1);
        } else if (id.equals(id1)) {
            nochange = 0;
        }
    }

    @Override
    protected void initActions() {

    }

    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // Completion is signalled as soon as the task is queued, one second after the pull, not
        // when its data arrives.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAbTaskQueue.execute(item2);
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAbTaskQueue.execute(item1);
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    //获取资产列表的子任务
    AbTaskItem item1;

    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                // A first-page load always restarts at offset 0.
                currentPage = 0;
                if (("," + ids1).contains("," + id + ",")) {
                    // change set to 1 forces a network fetch even for a cached id. update() resets
                    // it to 0, so the next load uses the cache again.
                    if (change == 1) {
                        mList = CMApplication.cRequest.getResourcetrade(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"), id, type, currentPage + "", pageSize + "");
                    } else {
                        String shopBean = CMApplication.preferences.getString("resourcetradeBean" + id);
                        Gson gson = new Gson();
                        mList = gson.fromJson(shopBean, new TypeToken<List<ResourcetradeBean>>() {
                        }.getType());
                    }

                } else {
                    mList = CMApplication.cRequest.getResourcetrade(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"), id, type, currentPage + "", pageSize + "");
                    // The id is added to ids1 and saved after the first network fetch that returned,
                    // so later resumes can read it from the JSON cache instead.
                    if (mList != null) {
                        ids1 += id + ",";
                        CMApplication.preferences.saveString("idsResourcetrade", ids1);
                    }
                }
            }

            @Override
            public void update() {
                // Clearing first makes a pull-down replace the accumulated pages rather than
                // append to them.
                mNewsList.clear();

                // Serialized before mList is cleared further down; clearing first would cache an
                // empty list.
                CMApplication.preferences.saveString("resourcetradeBean" + id, new Gson().toJson(mList));

                mAbPullListView.setVisibility(View.VISIBLE);
                LoadDialog.dismiss(getActivity());
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    // A new adapter is built on every load, always over the same mNewsList.
                    mAdapter = new CommunityResourcetradeListItemAdapter(mNewsList, getActivity(), 2, 0,id);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // mList is only a handoff buffer, and its rows now live in mNewsList.
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                change = 0;
            }
        };
    }

    //获取资产列表的子任务
    AbTaskItem item2;

    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                // Advances the offset before fetching. On a null or empty result it rolls back, so
                // the next pull-up retries the same offset: 10 goes to 20, finds nothing, and
                // returns to 10.
                currentPage += pageSize;
                mList = CMApplication.cRequest.getResourcetrade(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"), id, type, currentPage + "", pageSize + "");
                if (mList == null || mList.size() == 0) {
                    currentPage -= pageSize;
                }
            }

            @Override
            public void update() {
                LoadDialog.dismiss(getActivity());
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityResourcetradeListItemAdapter(mNewsList, getActivity(), 2, 0,id);
                    mAbPullListView.setAdapter(mAdapter);
                    // Scrolls to the row just before the new page. At offset 10 that is position
                    // 9, the last row of the previous page.
                    mAbPullListView.setSelection(currentPage - 1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only logs the new scroll state; no playback decision is made here.
        switch (scrollState)
        {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                Log.e("videoTest", "SCROLL_STATE_FLING");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                Log.e("videoTest", "SCROLL_STATE_IDLE");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");
                break;
        }

    }

    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts are recorded only when the first visible position changes; scrolls within the
        // same first row are ignored.
        if(this.firstVisible == firstVisibleItem){
            return;
        }else {
            this.firstVisible = firstVisibleItem;
            this.visibleCount = visibleItemCount;
            this.totalCount = totalItemCount;
        }
    }

    /**
     * 视频的滑动自动播放
     * 具体的思路是：
     * 计算可见itemView是否包含视频播放器，并且getLocalVisibleRect算出的top，bottom值等于视频播放器真实高度
     *
     * @param view
     */
    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        // Child index i is relative to the first visible row, using the counts last stored by
        // onScroll.
        for (int i = 0; i < visibleCount; i++) {
            // Skips rows without a visible player so that only real video rows are measured.
            if (view != null && view.getChildAt(i) != null&& view.getChildAt(i).findViewById(R.id.videoplayer) != null && view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() == View.VISIBLE) {
                JCVideoPlayerStandard myJzvdStd = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
                Rect rect = new Rect();
                myJzvdStd.getLocalVisibleRect(rect);
                int videoheight = myJzvdStd.getHeight();
                Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
                // A player counts as fully shown when its visible rect spans its whole height.
                // With height 400, a rect from 0 to 400 qualifies, while a clipped one such as 50
                // to 400 does not.
                if (rect.top == 0 && rect.bottom == videoheight) {
                    //开始播放
                    if (myJzvdStd.currentState == JCVideoPlayer.CURRENT_STATE_NORMAL || myJzvdStd.currentState == JCVideoPlayer.CURRENT_STATE_ERROR) {
                        Log.e("videoTest", myJzvdStd.currentState+"======================performClick======================");
                        myJzvdStd.startButton.performClick();
                        CMApplication.purseApp.VideoPlaying = myJzvdStd;
                    }

                    // Stops at the first fully visible player, so at most one is started per call.
                    return;
                }
            }
        }
        // Reached only when no visible player is fully shown, so every video is released and the
        // global playing reference cleared.
        Log.e("videoTest", "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
        adapterView.getId();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases playback whenever the fragment stops, so no video keeps running off screen.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }
}
