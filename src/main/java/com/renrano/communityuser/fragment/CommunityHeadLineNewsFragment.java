/*
 * Shows one news channel as a pull-to-refresh list, loading data through two task items run on a
 * shared task queue, where each task's get fetches and its update applies the result to the list.
 * A refresh loads the first page from the server the first time a channel is seen. Otherwise it
 * restores a JSON copy kept in preferences, unless the user pulled to refresh. Load-more advances
 * an item offset by pageSize and rolls it back when a page comes back empty. A preferences string
 * of comma-terminated channel ids records which channels have loaded, and the static nochange and
 * id1 fields gate the reload in onResume.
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
import com.renrano.communityuser.BaseFragment;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityHeadlinenewsListAdapter;
import com.renrano.communityuser.bean.HeadLineNewsListModels;
import com.renrano.communityuser.bean.HeadLineNewsModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class CommunityHeadLineNewsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private String name;
    private String id;
    int index = 0;
    private AbPullListView mAbPullListView;
    private CommunityHeadlinenewsListAdapter mAdapter;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * This is an item offset sent to the server, not a page number: 0 for the first page, then 10,
     * 20 and so on after each load-more.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    private List<HeadLineNewsModels> mList = new ArrayList<HeadLineNewsModels>();
    private ArrayList<HeadLineNewsModels> mNewsList = new ArrayList<HeadLineNewsModels>();
    int isView = 0;
    AbTaskItem item1;
    AbTaskItem item2;
    /**
     * Local copy of the idsUserChannel preference, with each channel id followed by a comma, e.g.
     * "3,7,".
     */
    String ids1 = "";
    /**
     * A pull-to-refresh sets this to 1 so the next refresh fetches from the server instead of the
     * cache, and update resets it to 0.
     */
    int change = 0;
    private LinearLayout ll_no;
    /**
     * While this is nonzero, onResume skips reloading, and it is reset to 0 only by a resume of
     * the channel whose id equals id1.
     */
    public static int nochange = 0;
    public static String id1 = "";
    private HeadLineNewsListModels headLineNewsListModels;
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_community_partybuild, container, false);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        // Views are found here, before the view is returned, so the list and empty-state views
        // exist when onResume uses them.
        initViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        mAbPullListView.setPullRefreshEnable(true); // 开启下拉刷新
        mAbPullListView.setPullLoadEnable(true); // 开启加载更多
        mAbPullListView.setSourceFlag(true);
        // Stays hidden until the first refresh update makes it visible.
        mAbPullListView.setVisibility(View.GONE);
        initEvents();
    }

    @Override
    protected void initEvents() {
        mAbPullListView.setOnScrollListener(this);
        mAbPullListView.setOnItemClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        // The arguments must hold an id, since it is compared with equals below.
        id = bundle.getString("id");
        index = bundle.getInt("index");
        name = bundle.getString("name");
        ids1 = CMApplication.preferences.getString("idsUserChannel");
        if (nochange == 0) {
            if (!id.equals(id1)) {
                // Only a channel never loaded before hides the list and shows the loading dialog,
                // and a cached channel reloads without it.
                if (!("," + ids1).contains("," + id + ",")) {
                    mAbPullListView.setVisibility(View.GONE);
                    LoadDialog.show(getActivity());
                }

                // Both task items are rebuilt before item1 is queued, and the listener set here
                // queues them again on later pull and load-more gestures.
                refreshListView();
                getRefreshData();
                getMoreList();
                mAbTaskQueue.execute(item1);
            }
        } else {
            if (id.equals(id1)) {
                nochange = 0;
            }
        }


    }


    public UpdateFavorableUI updateUI;

    private void refreshListView() {
        mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                change = 1;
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
                // A refresh always restarts at offset 0, so the next load-more asks for offset 10.
                currentPage = 0;
                // The saved ids form a comma-separated string, so the id is matched between
                // commas to count only a whole entry as seen.
                if (!("," + ids1).contains("," + id + ",")) {
                    headLineNewsListModels = CMApplication.cRequest
                            .postGetheadlinenewslist(id,
                                    currentPage + "", pageSize + "", "");
                    if (headLineNewsListModels != null) {
                        // The id is recorded only when the request returned a result, e.g. ids1
                        // "3," with id 7 becomes "3,7,".
                        ids1 = ids1 + id + ",";
                        CMApplication.preferences.saveString("idsUserChannel",
                                ids1);
                    }
                } else {
                    if (change == 1) {

                        headLineNewsListModels = CMApplication.cRequest
                                .postGetheadlinenewslist(id,
                                        currentPage + "", pageSize + "", "");
                    } else {
                        // Channel already loaded before: restore the cached list
                        String list = CMApplication.preferences.getString("userChannelBean" + id);
                        headLineNewsListModels = new Gson().fromJson(list, HeadLineNewsListModels.class);
                    }
                }

            }

            @Override
            public void update() {
                mNewsList.clear();
                // Whatever was fetched or restored is written back as the channel's cached first
                // page before the list is touched.
                CMApplication.preferences.saveString("userChannelBean" + id, new Gson().toJson(headLineNewsListModels));
                mAbPullListView.setVisibility(View.VISIBLE);
                LoadDialog.dismiss(getActivity());
                if (headLineNewsListModels != null) {
                    // On a null result, mList keeps its previous contents, which earlier updates
                    // cleared after copying them.
                    mList = headLineNewsListModels.getContentlist();
                }
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    // The adapter is rebuilt over mNewsList on each update and not only notified.
                    mAdapter = new CommunityHeadlinenewsListAdapter(mNewsList,
                            getActivity(), 0, id);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // mList is the model's own content list, so clearing it also empties that
                    // model, which was already serialized above.
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Later refreshes, such as the one from onResume, read the cache again once this
                // is reset.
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
                // Example: from offset 0 this requests offset 10 with size 10.
                currentPage = currentPage + pageSize;
                headLineNewsListModels = CMApplication.cRequest
                        .postGetheadlinenewslist(id,
                                currentPage + "", pageSize + "", "");
                if (headLineNewsListModels == null || headLineNewsListModels.getContentlist() == null
                        || headLineNewsListModels.getContentlist().size() == 0) {
                    // An empty or failed page undoes the advance, so the next load-more retries
                    // the same offset.
                    currentPage = currentPage - pageSize;
                }
            }

            @Override
            public void update() {
                LoadDialog.dismiss(getActivity());
                if (headLineNewsListModels != null) {
                    mList = headLineNewsListModels.getContentlist();
                }
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityHeadlinenewsListAdapter(mNewsList,
                            getActivity(), 0, id);
                    mAbPullListView.setAdapter(mAdapter);
                    // Scrolls to the row just before the new items, e.g. offset 10 selects row 9,
                    // the last row of the previous page.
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

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The list gets the total count on every scroll event, before the early return for an
        // unchanged first row.
        mAbPullListView.setTotalItemCount(totalItemCount);
        // The counts read by autoPlayVideo are stored only when the first visible row changes.
        if (firstVisible == firstVisibleItem) {
            return;
        }

        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
        totalCount = totalItemCount;
    }

    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible +
                "visibleItemCount =  " + visibleCount +
                "totalCount =  " + totalCount);

        // Checks the visible children in order and returns at the first player whose whole height
        // is on screen.
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && null != view.getChildAt(i) && null != view.getChildAt(i).findViewById(R.id.videoplayer)) {
                if (view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() != View.VISIBLE) {
                    continue;
                }

                JCVideoPlayerStandard jcVideoPlayer = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
                Rect localRect = new Rect();
                jcVideoPlayer.getLocalVisibleRect(localRect);
                int videoheight = jcVideoPlayer.getHeight();
                Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight + "===rect.top:" + localRect.top + "===rect.bottom:" + localRect.bottom);
                // Only a fully visible player is started
                if (localRect.top == 0 && localRect.bottom == videoheight) {

                    // Only players in state 0 or 7 are started. A fully visible player in another
                    // state is left alone, and the method still returns without releasing
                    // anything.
                    if (jcVideoPlayer.currentState == 0 || jcVideoPlayer.currentState == 7) {
                        Log.e("videoTest", jcVideoPlayer.currentState + "======================performClick======================");
                        jcVideoPlayer.startButton.performClick();
                        CMApplication.purseApp.VideoPlaying = jcVideoPlayer;
                    }
                    return;
                }
            }
        }
        Log.e("videoTest", "======================releaseAllVideos=====================");
        // This is reached only when no child holds a shown, fully visible player, so every video
        // is released and the playing reference cleared.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped and the shared playing reference cleared whenever the fragment
        // stops.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    public class UpdateFavorableUI extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:

                    // Message 1 only notifies the current adapter, so a refresh or load-more
                    // update must have created mAdapter first.
                    mAdapter.notifyDataSetChanged();
                    break;

            }
        }

    }

}
