/*
 * Shows a paged list of matchmaker entries for the community id kept in preferences, and opens a
 * detail screen when an entry is tapped. Two reusable task items run on one shared task queue:
 * item1 reloads from offset 0 and item2 appends the next page. Each task first fetches into mList
 * in get(), then update() copies that result into mNewsList, which backs the adapter, and clears
 * mList. The items are built in initViews before the first load runs, and the pull-list listener
 * runs them again on refresh and load-more.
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
import com.renrano.communityuser.adapter.CommunityMatchmakerWomenListAdapter;
import com.renrano.communityuser.bean.MatchmakerModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区红娘
 */
public class CommunityMatchmakerWomenActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private CommunityMatchmakerWomenListAdapter mAdapter; //适配器
    private CommunityMatchmakerWomenActivity mActivity;

    /**
     * 线程池-ListView增加任务
     */
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * The same item object serves both the first load and every later pull-to-refresh, so it
     * always restarts from the first page.
     */
    AbTaskItem item1; //刷新-任务一
    AbTaskItem item2; //底部加载-任务二

    /**
     * 网络刷新界面控件
     */
    private LinearLayout back_layout, ll_net, ll_no;
    private TextView title_name;
    private AbPullListView mAbPullListView; //列表View

    /**
     * Holds a row offset, not a page number: refresh sets it to 0 and each load-more adds
     * pageSize, so the second request sends 10 and the third sends 20.
     */
    private int currentPage = 0; //当前页
    private int pageSize = 10; //每页显示数量

    /**
     * mList passes one fetch result from get() to update(). mNewsList keeps every page loaded so
     * far and is the list the adapter shows.
     */
    private List<MatchmakerModels> mList=new ArrayList<>();
    private ArrayList<MatchmakerModels> mNewsList = new ArrayList<>();

    /**
     * 点赞更新
     */
    public UpdateFavorableUI updateUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_matchmaker);
        /**
         * 线程池
         */
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        mActivity=this;
        initViews();
    }

    @Override
    protected void initViews() {

        /**
         * 加载顶部
         */
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);

        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        /**
         * 加载列表
         */
        mAbPullListView.setPullRefreshEnable(true);    //允许下拉刷新
        mAbPullListView.setPullLoadEnable(true);   //允许加载更多
        mAbPullListView.setSourceFlag(true);  //页面第一次加载

        /**
         * 请求数据
         */
        /**
         * 刷新
         */
        refreshListView();
        // item1 must exist before it is queued further down this method, so both task items are
        // built here before any execute call.
        getRefreshData();  //实例化任务
        /**
         * 下拉加载
         */
        getMoreList();   //实例化任务
        if (AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            // The list stays hidden until item1's update() dismisses the dialog and shows it
            // again.
            mAbPullListView.setVisibility(View.GONE);
            mAbTaskQueue.execute(item1); //加入线程池-任务一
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
        title_name.setText("社区红娘");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

    /**
     * 点击
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        switch (adapterView.getId()) {
            case R.id.lv_main: //列表点击
                Intent intent = new Intent(mActivity, CommunityMatchmakerWomenViewActivity.class);
                // Row positions run one ahead of mNewsList indexes, so position 1 opens the id of
                // the first entry.
                intent.putExtra("id", mNewsList.get(position-1).getId());
                startActivity(intent);
                break;
        }
    }

    /**
     * 点赞设置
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
     * 刷新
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
     * 任务一：刷新整个列表数据
     */
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                // Resetting the offset here means a later load-more continues from pageSize rather
                // than from wherever earlier paging stopped.
                currentPage = 0;
                /**
                 * 获取列表数据
                 */
                mList= CMApplication.cRequest.getMatchmakerWomen(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"),currentPage+"",pageSize+"");
            }

            @Override
            public void update() {
                // The old rows are dropped before the result is checked, so a null or empty reload
                // leaves the list empty and shows the ll_no view.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                mAbPullListView.setVisibility(View.VISIBLE);

                if (mList != null && mList.size()>0) {
                    ll_no.setVisibility(View.GONE);

                    mNewsList.addAll(mList);
                    // A new adapter is built over the same mNewsList on each successful reload and
                    // then attached to the list.
                    mAdapter = new CommunityMatchmakerWomenListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // The fetch buffer is emptied once its rows are copied, so the next update()
                    // only sees rows from its own fetch.
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }

                //刷新完成
                mAbPullListView.stopRefresh();
            }
        };
    }

    /**
     * 任务二：向列表尾部添加数据
     */
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                // The offset moves forward before the request, for example from 10 to 20, so the
                // new value is the one sent.
                currentPage += pageSize;
                /**
                 * 获取列表数据
                 */
                mList= CMApplication.cRequest.getMatchmakerWomen(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"),currentPage+"",pageSize+"");
                if (mList == null || mList.size() == 0) {
                    // On a null or empty result the offset is moved back, for example from 20 to
                    // 10, so the next load-more asks for the same page again.
                    currentPage -= pageSize;
                }
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size()>0) {
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityMatchmakerWomenListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    // After the adapter is attached again, the list jumps to position currentPage
                    // minus one, for example 9 when the offset is 10, which lands near where the
                    // earlier rows end.
                    mAbPullListView.setSelection(currentPage - 1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // No rows arrived, so the existing list is only redrawn, and only if an
                    // adapter has already been created.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Load-more is ended in both branches, so the footer stops even when no rows were
                // added.
                mAbPullListView.stopLoadMore();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network is checked again each time the screen resumes, but this only shows or hides
        // the ll_net notice and does not start a reload.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        }else{
            ll_net.setVisibility(View.GONE);
        }
    }
}
