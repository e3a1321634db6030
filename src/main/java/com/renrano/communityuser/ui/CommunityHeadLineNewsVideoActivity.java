/*
 * Lists the videos of one topic, whose id comes from the intent, in a pull list with refresh and
 * load-more. Two AbTaskItem jobs run on the shared AbTaskQueue: item1 reloads the first page and
 * item2 appends the next one. Each job fetches in get() and updates the views in update(). Both
 * jobs write the shared fields currentPage and mList, and each update rebuilds the adapter over
 * mNewsList. initViews builds both jobs with getRefreshData and getMoreList before the first
 * execute, and stopping the screen releases all video players.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityHeadlinenewsvideoListAdapter;
import com.renrano.communityuser.bean.HeadLineNewsModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条视频专题：the videos of the topic whose id the headline list sends as "id", with
 * pull-to-refresh and load-more. Page offsets step by pageSize, as in the channel lists.
 */
public class CommunityHeadLineNewsVideoActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private CommunityHeadLineNewsVideoActivity mActivity;
    private LinearLayout back_layout, ll_net, ll_no;
    private TextView title_name;
    private AbPullListView mAbPullListView;
    private CommunityHeadlinenewsvideoListAdapter mAdapter;
    /**
     * Built once in initViews and reused for every refresh and every load-more.
     */
    AbTaskItem item1, item2;
    /**
     * Shared queue obtained from AbTaskQueue.getInstance() in onCreate.
     */
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Offset of the last page loaded, counted in items rather than pages: 0, 10, 20 with pageSize
     * 10.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * Page just fetched; written in get() and emptied in update() after its rows are copied.
     */
    private List<HeadLineNewsModels> mList = new ArrayList<>();
    /**
     * Every row shown so far; the adapter is built over this list.
     */
    private ArrayList<HeadLineNewsModels> mNewsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_headlinenewsvideo);
        mAbTaskQueue = AbTaskQueue.getInstance();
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
        // The listener is set before the jobs exist, but it runs them only on a pull gesture, by
        // which time the two lines below have built them.
        refreshListView();
        getRefreshData();
        getMoreList();
        // Only the first page is fetched here; the list stays hidden under the loading dialog
        // until item1's update shows it.
        if (AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            mAbPullListView.setVisibility(View.GONE);
            mAbTaskQueue.execute(item1);
        } else {
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
            mAbPullListView.setSourceFlag(false);
        }
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("壹点头条");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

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

    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                // A refresh always restarts at offset 0, which also resets where load-more
                // continues from.
                currentPage = 0;
                // The topic id is read from the intent on every call, and offset and size are sent
                // as strings.
                mList = CMApplication.cRequest.postVideonewsdetaillist(getIntent().getStringExtra("id"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                // Old rows are removed before the new page is added, so a refresh replaces the
                // list instead of growing it.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                // The list is made visible even when the page is empty, with ll_no shown over it.
                mAbPullListView.setVisibility(View.VISIBLE);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityHeadlinenewsvideoListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // Clearing mList leaves mNewsList intact, since addAll copied the references
                    // into it.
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

    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                // The offset moves forward by one page, from 0 to 10 on the first load-more.
                currentPage = currentPage + pageSize;
                mList = CMApplication.cRequest.postVideonewsdetaillist(getIntent().getStringExtra("id"), currentPage + "", pageSize + "");
                if (mList == null || mList.size() == 0) {
                    // An empty or failed page steps the offset back, so the next load-more asks
                    // for the same offset again: 10 goes to 20 and back to 10.
                    currentPage = currentPage - pageSize;
                }
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityHeadlinenewsvideoListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    // The scroll target is currentPage - 1; after the second page that is 10 - 1 =
                    // 9, the last row of the page before.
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
    protected void onResume() {
        super.onResume();
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any playing video stops once the screen is no longer visible, and the app-wide
        // VideoPlaying reference is cleared with it.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }
}
