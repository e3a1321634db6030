/*
 * Shows a pull-to-refresh list of property surveys, fetched page by page from
 * CMApplication.cRequest.getPropertySurvery using the stored token and communityId. initViews
 * wires the pull callbacks, builds the refresh task item1 and the load-more task item2, and runs
 * item1 once when the network is available. onResume only updates the network banner, so the list
 * loads once per creation. Each task's get performs the request into mList, and its update moves
 * mList into mNewsList, the adapter's backing list. Row clicks open the survey detail screen with
 * the row's id.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityVoteListAdapter;
import com.renrano.communityuser.bean.PropertySurveryModels;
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
 * 物业调查列表
 */
public class CommunityVoteListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CommunityVoteListActivity mActivity;
    private AbPullListView mAbPullListView;
    private TextView title_name;
    private LinearLayout back_layout;
    private LinearLayout ll_net;
    public UpdateFavorableUI updateUI;
    private LinearLayout ll_no;
    private CommunityVoteListAdapter mAdapter;
    AbTaskItem item1, item2;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Row offset sent as the request's start: refresh sends "0" with size "5", the first load more
     * sends "5", and the next sends "10".
     */
    private int currentPage = 0;
    private int pageSize = 5;
    private List<PropertySurveryModels> mList = new ArrayList<>();
    private ArrayList<PropertySurveryModels> mNewsList = new ArrayList<>();
    private int tab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_votelist);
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
        // The callbacks and the initial execute read item1 and item2, so these three calls must
        // run before execute(item1) below.
        refreshListView();
        getRefreshData();
        getMoreList();
        if (AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            // The list stays hidden until the first refresh update makes it visible.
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
        mAbPullListView.setOnItemClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("物业调查");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            finish();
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
                // Each refresh restarts from offset 0 and asks for one page of pageSize rows.
                currentPage = 0;
                mList = CMApplication.cRequest.getPropertySurvery(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {

                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                mAbPullListView.setVisibility(View.VISIBLE);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    // Turns load more back on after an earlier empty refresh turned it off.
                    mAbPullListView.setPullLoadEnable(true);
                    mNewsList.addAll(mList);
                    // On each refresh, a new adapter over mNewsList, with 0 as its third argument,
                    // replaces the old one.
                    mAdapter = new CommunityVoteListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // addAll copied the element references into mNewsList, so clearing mList
                    // leaves the shown rows in place.
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // An empty or null first page turns off load more until a later refresh
                    // returns rows.
                    mAbPullListView.setPullLoadEnable(false);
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
                // The offset advances before the request and is rolled back when it fails or
                // comes back empty, so the next load more asks for the same range again.
                currentPage = currentPage + pageSize;
                mList = CMApplication.cRequest.getPropertySurvery(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), currentPage + "", pageSize + "");
                if (mList == null || mList.size() == 0) {
                    currentPage = currentPage - pageSize;
                }
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {

                    // Load more appends to the rows already shown rather than replacing them.
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityVoteListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    // Scrolls to currentPage - 1, e.g. position 4 after the first successful load
                    // more moves the offset from 0 to 5.
                    mAbPullListView.setSelection(currentPage - 1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();

                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Ends the load-more indicator on both branches, including when no rows came back.
                mAbPullListView.stopLoadMore();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner follows inspectNet on every resume, but no reload happens here.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int tag = parent.getId();
        switch (tag) {
            case R.id.lv_main:
                Intent mIntent = new Intent(mActivity, CommunityVoteViewActivity.class);
                // List positions are one ahead of mNewsList indexes, so position 1 opens the first
                // survey.
                mIntent.putExtra("id", mNewsList.get(position - 1).getId());
                startActivity(mIntent);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any playing video and clears the global playing reference when the screen is
        // hidden.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    /**
     * Handler that refreshes the adapter on message what == 1; mAdapter must already exist, which
     * holds only once a task update has found rows.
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

}
