/*
 * Shows one channel's reporters in a pull-to-refresh list and hands the tapped reporter back to
 * the hosting activity. The channel id comes from the fragment arguments. On each resume it builds
 * two task items for the shared AbTaskQueue: item1 loads the first page, either from the server or
 * from JSON cached in preferences, and item2 appends the next page. Each item's get() stores its
 * result in the shared reporterModels field, and its update() copies that result into mNewsList,
 * which backs the adapter. The change flag, set by pull-to-refresh and cleared in item1's
 * update(), sends item1 to the network.
 */
package com.renrano.communityuser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrano.communityuser.BaseFragment;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityReporterItemAdapter;
import com.renrano.communityuser.bean.ReporterModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import java.util.ArrayList;
import java.util.List;

public class CommunityReporterItemFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static int nochange = 0;
    public static String id1 = "";
    public UpdateFavorableUI updateUI;
    private String id;
    private String name;

    private AbPullListView mAbPullListView;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Row offset sent to the server. It starts at 0, item1 resets it, and item2 moves it by
     * pageSize.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    private CommunityReporterItemAdapter mAdapter;
    private List<ReporterModels> reporterModels;
    /**
     * Rows that come out of each response, moved into mNewsList and then cleared.
     */
    private List<ReporterModels> mList = new ArrayList<>();
    /**
     * All rows shown so far. Each new adapter is built over this list, and onItemClick indexes
     * into it.
     */
    private List<ReporterModels> mNewsList = new ArrayList<>();
    private LinearLayout ll_no;
    int isView = 0;
    /**
     * In-memory copy of the "idsReporterModels" preference, re-read on every resume.
     */
    String ids1 = "";
    /**
     * Set to 1 only by pull-to-refresh, so item1 fetches from the server instead of reading the
     * cache; item1's update() sets it back to 0.
     */
    int change = 0;
    int index = 0;

    public CommunityReporterItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated, and the queue and handler are created, before initViews() runs,
        // because initViews() looks up views and goes on to wire the list.
        v = inflater.inflate(R.layout.fragment_community_partybuild, container, false);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        initViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        // The list stays hidden until item1's update() makes it visible, so an empty list is not
        // shown while the first load runs.
        mAbPullListView.setVisibility(View.GONE);
        initEvents();
    }

    @Override
    protected void initEvents() {
        mAbPullListView.setOnItemClickListener(this);
        initActions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment must be created with an arguments Bundle; "id" picks the channel and also
        // forms the preference key for its cached JSON.
        Bundle mBundle = getArguments();
        id = mBundle.getString("id");
        index = mBundle.getInt("index");
        name = mBundle.getString("name");
        ids1 = CMApplication.preferences.getString("idsReporterModels");
        // A channel id absent from the comma-joined "idsReporterModels" list has never been
        // fetched, so the list stays hidden behind a load dialog until the first page arrives.
        // Ids are matched whole, comma to comma, so an id inside another stored id does not count.
        if (!("," + ids1).contains("," + id + ",")) {
            mAbPullListView.setVisibility(View.GONE);
            LoadDialog.show(getActivity());
        }
        // These three calls must come before execute, because getRefreshData() creates item1;
        // every resume rebuilds both task items and starts a first-page load.
        refreshListView();
        getRefreshData();
        getMoreList();
        mAbTaskQueue.execute(item1);
    }

    private void refreshListView() {
        mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                change = 1;
                mAbTaskQueue.execute(item1);
            }

            @Override
            public void onLoadMore() {
                // Load-more runs item2, which keeps adding to mNewsList after the current rows.
                mAbTaskQueue.execute(item2);
            }
        });
    }

    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                currentPage = 0;
                // First visit for this channel: fetch from the server, then append the id with a
                // trailing comma and persist it, so later visits read the cached JSON instead.
                // Repeat visits reach the network only when change is 1 (pull-to-refresh). The id is
                // recorded only when the fetch returns data.
                if (!("," + ids1).contains("," + id + ",")) {
                    reporterModels = CMApplication.cRequest.postReporterChannelDetailList(id, currentPage + "", pageSize + "");
                    if (reporterModels != null && reporterModels.size() > 0) {
                        ids1 = ids1 + id + ",";
                        CMApplication.preferences.saveString("idsReporterModels", ids1);
                    }
                } else {
                    if (change == 1) {
                        reporterModels = CMApplication.cRequest.postReporterChannelDetailList(id, currentPage + "", pageSize + "");
                    } else {
                        String reporterModels1 = CMApplication.preferences.getString("reporterModels" + id);
                        reporterModels = new Gson().fromJson(reporterModels1,
                                new TypeToken<List<ReporterModels>>() {
                                }.getType());
                    }
                }
            }

            @Override
            public void update() {
                // The shown rows are rebuilt from scratch, so a refresh replaces earlier pages
                // instead of adding to them.
                mNewsList.clear();
                mAbPullListView.setVisibility(View.VISIBLE);
                LoadDialog.dismiss(getActivity());
                // Whatever this load returned is cached under "reporterModels" plus the id,
                // including a result fetched by pull-to-refresh, and later visits read it back in
                // get().
                CMApplication.preferences.saveString("reporterModels" + id, new Gson().toJson(reporterModels));
                // Only the first model's reporter list supplies rows. If it is absent or empty,
                // mNewsList stays cleared, the adapter is told to redraw it empty, and the "no
                // data" view is shown.
                if (reporterModels != null && reporterModels.size() > 0 && reporterModels.get(0).getReporterList() != null && reporterModels.get(0).getReporterList().size() > 0) {
                    mList = reporterModels.get(0).getReporterList();
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityReporterItemAdapter(mNewsList, getActivity(), 0, id);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                // The flag is reset here, so the next resume reads the cache again unless the user
                // pulls to refresh.
                change = 0;
                mAbPullListView.stopRefresh();
            }
        };
    }

    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                // currentPage is an item offset, not a page number: it advances by pageSize, for
                // example 0, 10, 20. A refresh resets it to 0. An empty or failed page rolls it
                // back.
                currentPage = currentPage + pageSize;
                reporterModels = CMApplication.cRequest.postReporterChannelDetailList(id, currentPage + "", pageSize + "");
                if (reporterModels == null || reporterModels.size() == 0 || reporterModels.get(0).getReporterList() == null
                        || reporterModels.get(0).getReporterList().size() == 0) {
                    currentPage = currentPage - pageSize;
                }
            }

            @Override
            public void update() {
                LoadDialog.dismiss(getActivity());
                // On success the new page is added to the rows already shown. On an empty page
                // nothing is added, and get() has already moved the offset back.
                if (reporterModels != null && reporterModels.size() > 0 && reporterModels.get(0).getReporterList() != null && reporterModels.get(0).getReporterList().size() > 0) {
                    mList = reporterModels.get(0).getReporterList();
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityReporterItemAdapter(mNewsList, getActivity(), 0, id);
                    mAbPullListView.setAdapter(mAdapter);
                    // Jumps to the row just before the new page. For example, after the second
                    // page loads, currentPage is 10, so position 9 is selected.
                    mAbPullListView.setSelection(currentPage - 1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // The load-more indicator is stopped in both branches, so an empty or failed page
                // does not leave it spinning.
                mAbPullListView.stopLoadMore();

            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_main:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // List positions are one ahead of mNewsList indexes, so position 1 reads item 0.
                bundle.putString("id", mNewsList.get(position - 1).getClientUserId());
                bundle.putString("name", mNewsList.get(position - 1).getReporterName());
                intent.putExtras(bundle);
                // Returns result code 2 carrying the reporter's client user id and name, then
                // closes the activity so the caller receives them.
                getActivity().setResult(2, intent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initActions() {
    }

    /**
     * Redraws the adapter when it receives a message with what equal to 1; other values are
     * ignored.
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
     * Task items built in onResume(): item1 loads the first page and item2 loads the next one.
     */
    AbTaskItem item1;
    AbTaskItem item2;
}
