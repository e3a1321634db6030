/*
 * Shows a paged list of CaremarketModels rows under a list header that holds an introduction text,
 * with pull-to-refresh and load-more. initViews builds two task items: item1 reloads the first
 * page and the introduction, and item2 appends the next page. Both run on AbTaskQueue, either at
 * start or from the list's pull callbacks. Each item's get fills the shared fields json, mList and
 * currentPage, and its update reads them to fill mNewsList, set a new adapter and end the pull.
 * Tapping a row opens CommunityCaremarketViewActivity with that row's id.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityCaremarketListAdapter;
import com.renrano.communityuser.bean.CaremarketModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunityCaremarketActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private CommunityCaremarketActivity mActivity;
    private AbPullListView mAbPullListView;
    private CommunityCaremarketListAdapter mAdapter;
    public UpdateFavorableUI updateUI;//更新ui
    private AbTaskQueue mAbTaskQueue = null;
    private TextView title_name, tv_content;//标题
    private LinearLayout back_layout, ll_net, ll_no;//返回
    private String json;
    /**
     * Row offset sent to the server, not a page number: a refresh sets it to 0 and each load-more
     * that returns rows adds pageSize, e.g. 0, 5, 10.
     */
    private int currentPage = 0;// 记录当前页
    private int pageSize = 5;//当前页显示条目数
    AbTaskItem item1;//刷新列表
    AbTaskItem item2;//加载更多列表

    /**
     * Raw rows from the latest request; update copies them into mNewsList and then clears this
     * list.
     */
    private List<CaremarketModels> mList = new ArrayList<>();
    /**
     * All rows shown so far, passed to the adapter and used by onItemClick to look up ids; a
     * refresh clears it and a load-more appends to it.
     */
    private ArrayList<CaremarketModels> mNewsList = new ArrayList<>();
    private View headerView;//头部局


    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_caremarket);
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
        // Inflated without a parent and added as a list header, so the introduction text scrolls
        // with the rows.
        headerView = getLayoutInflater().inflate(R.layout.layout_community_caremarket, null);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        mAbPullListView.addHeaderView(headerView);


        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);

        mAbPullListView.setSourceFlag(true);

        // These three calls only register the pull listener and build item1 and item2; no request
        // starts until the execute call below or a pull, and item1 must exist before that execute.
        refreshListView();
        getRefreshData();
        getMoreList();

        if (!AbAppUtil.isNetworkAvailable(this)) {
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
            // No first load runs to end the first-load mode, so it ends here and pulls are taken.
            mAbPullListView.setSourceFlag(false);
        } else {
            LoadDialog.show(mActivity);
            // Stays hidden until item1's update makes it visible and dismisses the dialog.
            mAbPullListView.setVisibility(View.GONE);
            mAbTaskQueue.execute(item1);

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
        title_name.setText("爱心公益");

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.back_layout:
                finish();
                break;

            default:
                break;

        }
    }

    private void loadingData() {
        if (AbAppUtil.isNetworkAvailable(CommunityCaremarketActivity.this)) {

            ThreadWithProgressDialog mTwpd = new ThreadWithProgressDialog();
            mTwpd.Run(mActivity, new loaddata(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * Fetches only the introduction text, not the rows; OnTaskDone puts the data field into the
     * header when code is "200" and leaves the header unchanged otherwise.
     */
    class loaddata implements ThreadWithProgressDialogTask {


        @Override
        public boolean TaskMain() {
            json = CMApplication.cRequest.getCaremarketIntroduction(CMApplication.preferences.getString("token"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (json != null && !json.equals("")) {
                    String data = new JSONObject(json).optString("data");
                    String message = new JSONObject(json).optString("message");
                    if (new JSONObject(json).optString("code").equals("200")) {

                        tv_content.setText(data);

                        return true;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

    /**
     * For message what 1 it tells the adapter its data changed; other message codes do nothing.
     */
    public class UpdateFavorableUI extends Handler {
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
     * 列表刷新监听
     */
    private void refreshListView() {
        // The listener reads the item1 and item2 fields when a pull happens, not when it is
        // registered.
        mAbPullListView
                .setAbOnListViewListener(new AbOnListViewListener() {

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


    private void getRefreshData() {//刷新列表
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {

            @Override
            public void get() {
                // A refresh always restarts at offset 0, dropping whatever offset load-more had
                // reached.
                currentPage = 0;
                json = CMApplication.cRequest.getCaremarketIntroduction(CMApplication.preferences.getString("token"));
                mList = CMApplication.cRequest.getCaremarket(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                // Cleared before the result is checked, so a refresh that returns no rows leaves
                // mNewsList empty before the existing adapter is notified.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                mAbPullListView.setVisibility(View.VISIBLE);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mAbPullListView.setPullLoadEnable(true);
                    mNewsList.addAll(mList);
                    // Each successful load sets a new adapter instead of updating the old one.
                    mAdapter = new CommunityCaremarketListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);

                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // An empty first page turns off load-more. A later refresh that returns rows
                    // turns it back on.
                    mAbPullListView.setPullLoadEnable(false);
                    ll_no.setVisibility(View.VISIBLE);
                }
                // The introduction is parsed after the rows, so bad or non-200 JSON keeps the old
                // header text but the rows still show; JSON errors are caught, so stopRefresh
                // below is always reached.
                try {
                    if (json != null && !json.equals("")) {
                        String data = new JSONObject(json).optString("data");
                        String message = new JSONObject(json).optString("message");
                        if (new JSONObject(json).optString("code").equals("200")) {

                            tv_content.setText(data);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Ends the refresh state; it also runs after the first load, which no pull
                // started.
                mAbPullListView.stopRefresh();
            }

        };

    }

    private void getMoreList() {//加载更多列表
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {

            @Override
            public void get() {

                // Moves the offset forward by one page before the request and back again when
                // the request returns nothing.
                currentPage = currentPage + pageSize;
                mList = CMApplication.cRequest.getCaremarket(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), currentPage + "", pageSize + "");
                // Example: at offset 5 a request for offset 10 returns nothing, so currentPage
                // goes back to 5 and the next load-more asks for offset 10 again.
                if (mList == null || mList.size() == 0) {
                    currentPage = currentPage - pageSize;
                }

            }

            @Override
            public void update() {

                LoadDialog.dismiss(mActivity);
                // Same steps as a refresh, but rows are appended to mNewsList instead of replacing
                // it, and load-more stays enabled even when nothing came back.
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityCaremarketListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    // Scrolls to position currentPage, e.g. 5 after the first load-more, since the
                    // list has just been given a new adapter.
                    mAbPullListView.setSelection(currentPage);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
                // Ends the load-more state whether or not rows arrived.
                mAbPullListView.stopLoadMore();

            }

        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume so the offline banner follows the current network state; the list
        // is not reloaded here.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);

        } else {
            ll_net.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_main:
                // The code treats the first two positions as non-data rows, such as the added
                // header: position 2 maps to mNewsList index 0, and clicks on positions 0 and 1
                // give a negative index and are ignored.
                position = position - 2;
                if (position >= 0) {
                    Intent intent = new Intent(mActivity, CommunityCaremarketViewActivity.class);
                    intent.putExtra("id", mNewsList.get(position).getId());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
