/*
 * An activity that lists the signed-in user's intelligence entries in a pull list, with a profile
 * header above the rows. Two task items drive the list. item1 resets the offset to 0 and replaces
 * the rows. item2 moves the offset on by pageSize and appends rows. In each item, get() requests a
 * batch into intelligenceInfoModels, and update() moves that batch through mList into mNewsList,
 * which every adapter is built on. Both items are built in initViews before any queue execution,
 * so item1 and item2 are set before the first load or pull uses them.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityMeReporterListAdapter;
import com.renrano.communityuser.bean.IntelligenceInfoModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;
import com.renrano.communityuser.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunityMeReporterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private AbPullListView mAbPullListView;

    /**
     * Handler that only reacts to what == 1, by notifying mAdapter; it assumes an adapter has
     * already been set by a successful load.
     */
    public UpdateFavorableUI updateUI;

    private LinearLayout ll_no;
    private View headerView;
    private LinearLayout back_layout;
    private TextView tv_name;
    private TextView tv_content;
    private TextView title_name;
    private RoundImageView iv_head;
    /**
     * Raw response text written by loaddata.TaskMain and parsed in OnTaskDone.
     */
    private String json;

    private AbTaskQueue mAbTaskQueue = null;

    private IntelligenceInfoModels intelligenceInfoModels;
    private CommunityMeReporterListAdapter mAdapter;

    private CommunityMeReporterActivity mActivity;
    /**
     * Holds a row offset rather than a page number: item2 steps it by pageSize, so successive
     * load-more requests send 5, 10, 15.
     */
    private int currentPage = 0;
    private int pageSize = 5;
    /**
     * mList holds only the latest fetched batch and is emptied after use, while mNewsList builds
     * up every row shown across refresh and load-more.
     */
    private List<IntelligenceInfoModels> mList = new ArrayList<IntelligenceInfoModels>();
    private ArrayList<IntelligenceInfoModels> mNewsList = new ArrayList<IntelligenceInfoModels>();
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Stay null until getRefreshData and getMoreList run in initViews.
     */
    AbTaskItem item1;
    AbTaskItem item2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_me_reporter);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        mActivity = this;
        initViews();

    }

    //初始化控件
    @Override
    protected void initViews() {
        title_name = (TextView) findViewById(R.id.title_name);
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);

        // Header inflated without a parent and attached to the list, so its name, avatar and intro
        // text scroll with the rows.
        headerView = getLayoutInflater().inflate(R.layout.layout_community_reporter, null);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        back_layout = (LinearLayout) headerView.findViewById(R.id.back_layout);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        iv_head = (RoundImageView) headerView.findViewById(R.id.iv_head);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);

        mAbPullListView.addHeaderView(headerView);
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        // The listener and both task items must exist before item1 is queued below; executing
        // before getRefreshData would pass a null item.
        refreshListView();
        getRefreshData();
        getMoreList();
        if (AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            // The list stays hidden behind the loading dialog until item1's update dismisses the
            // dialog and shows it again.
            mAbPullListView.setVisibility(View.GONE);

            mAbTaskQueue.execute(item1);
        } else {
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

        title_name.setText("我的情报");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Fetches the intro text for the header through loaddata behind a progress dialog, only when a
     * network is available.
     */
    private void loadingData() {
        if (AbAppUtil.isNetworkAvailable(this)) {
            new ThreadWithProgressDialog().Run(mActivity, new loaddata(),
                    "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /***
     * 下拉刷新、加载更多
     */
    private void refreshListView() {
        mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the same item1, so it always restarts from offset 0.
                mAbTaskQueue.execute(item1);
            }

            @Override
            public void onLoadMore() {
                mAbTaskQueue.execute(item2);
            }

        });
    }

    /**
     * 下拉刷新
     */
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {

            @Override
            public void update() {
                // Cleared first, so a refresh that returns nothing also empties the shown list;
                // the adapter is then notified in the else branch.
                mNewsList.clear();

                LoadDialog.dismiss(mActivity);
                mAbPullListView.setVisibility(View.VISIBLE);

                if (intelligenceInfoModels != null) {
                    // When the request gives null, mList keeps its previous reference, which was
                    // emptied at the end of the last successful update, so the empty branch is
                    // taken.
                    mList = intelligenceInfoModels.getIntelligenceInfo();
                }

                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mAbPullListView.setPullLoadEnable(true);

                    mNewsList.addAll(mList);
                    // A new adapter is built over the same mNewsList on each refresh rather than
                    // reusing the old one.
                    mAdapter = new CommunityMeReporterListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // Emptying the batch after copying it keeps a later null response from
                    // re-adding these rows.
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Once a refresh returns nothing, load-more is switched off. A later refresh
                    // that returns rows turns it back on.
                    mAbPullListView.setPullLoadEnable(false);
                    ll_no.setVisibility(View.VISIBLE);
                }
                mAbPullListView.stopRefresh();
            }

            @Override
            public void get() {
                // Refresh always asks for the first batch: offset 0, size 5.
                currentPage = 0;
                intelligenceInfoModels = CMApplication.cRequest.postMyIntelligenceInfo("0", currentPage + "", pageSize + "", CMApplication.preferences.getString("token"));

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
            public void update() {

                LoadDialog.dismiss(mActivity);

                if (intelligenceInfoModels != null) {
                    mList = intelligenceInfoModels.getIntelligenceInfo();
                }

                // Same null handling as refresh; an empty batch adds nothing, and load-more stays
                // enabled.
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityMeReporterListAdapter(mNewsList,
                            mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    // Scrolls to one before the new offset: after the first load-more the offset
                    // is 5, so position 4 is selected.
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

            @Override
            public void get() {
                // The offset moves forward before the request, so the request names the batch
                // being fetched.
                currentPage += pageSize;


                intelligenceInfoModels = CMApplication.cRequest.postMyIntelligenceInfo("0", currentPage + "", pageSize + "", CMApplication.preferences.getString("token"));
                if (intelligenceInfoModels == null || intelligenceInfoModels.getIntelligenceInfo() == null || intelligenceInfoModels.getIntelligenceInfo().size() == 0) {
                    // Rolls the offset back when no rows came, so the next load-more asks for the
                    // same batch again; for example 0 → 5, then an empty reply returns it to 0.
                    currentPage -= pageSize;
                }
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_main:
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the main thread's looper, because it is created in onCreate.
     */
    public class UpdateFavorableUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Task run by ThreadWithProgressDialog: TaskMain fetches the intro JSON, and OnTaskDone
     * applies it to the header.
     */
    class loaddata implements ThreadWithProgressDialogTask {
        public boolean TaskMain() {
            json = CMApplication.cRequest.getCaremarketIntroduction(CMApplication.preferences.getString("token"));
            return true;
        }

        public boolean OnTaskDone() {
            try {
                // A null or empty response leaves the header text unchanged.
                if (null == json || "".equals(json)) {

                } else {
                    JSONObject jsonObject = new JSONObject(json);
                    String data = jsonObject.optString("data");
                    String msg = new JSONObject(json).optString("message");
                    String code = new JSONObject(json).optString("code");
                    // Only a response whose code field is the string "200" sets the header
                    // content; any other code leaves the old text.
                    if (code.equals("200")) {
                        tv_content.setText(data);
                    }
                }
            } catch (Exception e) {
                // A parse failure is only logged; the task still reports true, as on success.
                e.printStackTrace();
                return true;
            }

            return true;
        }

        public boolean OnTaskDismissed() {
            return false;
        }

    }

}
