/*
 * Shows a complaint page made of a sideways banner grid, a strip of opinion-type tabs and a paged
 * list of answers filtered by the selected type. When the page becomes visible, setUserVisibleHint
 * calls loadData to fetch the banners and types, builds the task items item1 (reload from offset
 * 0) and item2 (append the next page), and runs item1 on the shared AbTaskQueue. The tab strip
 * exists twice, inline (hsm_container) and pinned (hsm_container2), and both share one
 * MenuAdapter; picking a tab sets id and runs item1 again. onScrollChange swaps the two strips at
 * tabLayoutTop, but only once the static flag first has been set to 1 by a finished list load.
 */
package com.renrano.communityuser.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.BaseFragment;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunitySpeakListAdapter;
import com.renrano.communityuser.adapter.CommunitySpeckListBannerAdapter;
import com.renrano.communityuser.adapter.HBaseAdapter;
import com.renrano.communityuser.bean.ThingAnswerModels;
import com.renrano.communityuser.bean.ThingAnswerTypeModels;
import com.renrano.communityuser.bean.ThingArriveModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.net.AbHttpUtil;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.ui.CommunitySpeakActivity;
import com.renrano.communityuser.ui.CommunitySpeakSubmitActivity;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.AppListView;
import com.renrano.communityuser.view.HorizontalScrollMenu;
import com.renrano.communityuser.view.PullToRefreshView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我要吐槽
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class SpeakFragment extends BaseFragment implements View.OnClickListener, View.OnScrollChangeListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * A header pull runs item1 to reload the list, and a footer pull runs item2 to append a page.
     */
    PullToRefreshView mPullToRefreshView;
    private AppListView mAbPullListView;
    private HorizontalScrollMenu hsm_container, hsm_container2;
    private AbHttpUtil mAbHttpUtil = null;
    /**
     * Parallel arrays built in LoadData.OnTaskDone; a tab at position p shows names[p] and selects
     * ids[p].
     */
    private String[] names, ids;
    private LinearLayout ll_no, ll_more, ll_hsm, ll_hsm2, ll_top;
    private RelativeLayout rl_speak;
    private CommunitySpeakListAdapter mAdapter;
    /**
     * The selected opinion type sent to getThingAnswer as the filter; it is kept across type
     * reloads so the same tab is selected again when it is still present.
     */
    private String id;
    private AppGridView gvImg;
    private ScrollView sv;
    /**
     * Shared across instances: 0 means the first list load has not finished, 1 means it has and
     * the sticky tab logic may run, 2 means the follow status at mposition must be flipped when
     * this page is back in front (onResume re-runs setUserVisibleHint, so the flag is used up before
     * another list can read it).
     */
    public static int first = 0;//首次进入，显示加载动画
    /**
     * Index into mNewsList whose follow status setUserVisibleHint flips when first equals 2.
     */
    public static int mposition;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//是否保存
            .build();
    /**
     * Top of the inline tab strip inside the scroll view, read on window focus after the first
     * load; onScrollChange uses it as the swap threshold, and while it is 0 no swap happens.
     */
    private int tabLayoutTop = 0;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * An item offset, not a page number: with pageSize 10 it takes the values 0, 10, 20 and so on.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * mList holds only the latest fetch result, while mNewsList collects every row shown, in
     * order.
     */
    private List<ThingAnswerModels> mList = new ArrayList<>();
    private ArrayList<ThingAnswerModels> mNewsList = new ArrayList<>();
    private List<ThingArriveModels> thingArriveModelsList = new ArrayList<>();
    private List<ThingAnswerTypeModels> thingAnswerTypeModelsList = new ArrayList<>();
    /**
     * item1 reloads the list and item2 appends to it; both are rebuilt by getRefreshData and
     * getMoreList before setUserVisibleHint and onPageChanged run them.
     */
    AbTaskItem item1, item2;
    int footer = 0;
    /**
     * Last tab position handled by onPageChanged; it starts at -1 so the first tab callback never
     * counts as a repeat.
     */
    int index = -1;
    private MenuAdapter adapter;
    /**
     * Lets other code send message 1 to redraw the list after changing a row.
     */
    public UpdateFavorableUI updateUI;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_speak, container, false);
        mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        mAbHttpUtil.setDebug(true);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        // View lookups and listeners are wired before the view is handed back to the framework.
        initViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void initViews() {
        mAbPullListView = (AppListView) findViewById(R.id.lv_main);
        hsm_container2 = (HorizontalScrollMenu) findViewById(R.id.hsm_container2);
        ll_hsm2 = (LinearLayout) findViewById(R.id.ll_hsm2);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mAbPullListView.setFocusable(false);
        hsm_container = (HorizontalScrollMenu) findViewById(R.id.hsm_container);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        rl_speak = (RelativeLayout) findViewById(R.id.rl_speak);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        ll_hsm = (LinearLayout) findViewById(R.id.ll_hsm);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        gvImg = (AppGridView) findViewById(R.id.gv_img);
        sv = (ScrollView) findViewById(R.id.sv);
        sv.setOnScrollChangeListener(this);
        rl_speak.setOnClickListener(this);
        initEvents();

        // The strip's top is only valid after layout, so it is read on window focus, and only
        // after the list has loaded (first == 1) so the offset includes the list above it.
        v.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (hasFocus && first == 1) {
                    tabLayoutTop = ll_hsm.getTop();
                }
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a 1000 ms delay the reload is queued and the header spinner is closed at once,
        // without waiting for the task to finish.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAbTaskQueue.execute(item1);
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                footer = 1;
                mAbTaskQueue.execute(item2);
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Built in onCreateView on the main thread, so its messages are handled there; message 1
     * redraws the current list adapter.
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

    @Override
    protected void initEvents() {
        ll_more.setOnClickListener(this);
        mAbPullListView.setOnItemClickListener(this);
        initActions();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 点击事件
     *
     * @param v 点击控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_more://进入更多指点
                Intent morespeak = new Intent();
                morespeak.setClass(getActivity(), CommunitySpeakActivity.class);
                // MainActivity.item is set before leaving this page; setUserVisibleHint only does
                // its first-time load when the value is 0.
                MainActivity.item = 1;
                startActivity(morespeak);
                break;
            case R.id.rl_speak://进入提交指点
                Intent submitpoint_intent = new Intent();
                submitpoint_intent.setClass(getActivity(), CommunitySpeakSubmitActivity.class);
                MainActivity.item = 0;
                startActivity(submitpoint_intent);
                break;
        }
    }


    /**
     * 加载数据
     */
    private void loadData() {

        // Without a network connection only a toast is shown, and the banners and tabs keep their
        // previous state.
        if (AbAppUtil.isNetworkAvailable(getActivity())) {
            new ThreadWithProgressDialog().Run(getActivity(), new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }


    /**
     * TaskMain fetches the banner items and opinion types with the stored token and community id,
     * and OnTaskDone lays both out; the two lists are later read by setUserVisibleHint to decide
     * whether to retry.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String data;
        String json;

        @Override
        public boolean TaskMain() {

            //通过接口返回Arraylist<ArriveModels>数据

            thingArriveModelsList = CMApplication.cRequest.getStarThingArrive(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"));
            thingAnswerTypeModelsList = CMApplication.cRequest.getOpinionType(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                //如果没数据不显示
                if (null == thingArriveModelsList || thingArriveModelsList.size() <= 0) {
                    gvImg.setVisibility(View.GONE);
                } else {
                    int length = thingArriveModelsList.size();
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    float density = dm.density;
                    // One column per banner at 314 dp plus 20 px, e.g. 3 items at density 2 give
                    // 3*314*2+20 = 1904 px, wide enough for three 620 px columns and their spacing
                    // in a single row.
                    int gvwidth = (int) (length * 314 * density) + 20;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gvwidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    gvImg.setLayoutParams(params);
                    gvImg.setColumnWidth((int) (310 * density));
                    gvImg.setHorizontalSpacing(39);
                    gvImg.setStretchMode(GridView.NO_STRETCH);
                    // Using as many columns as items keeps every banner in one row, so the grid
                    // runs sideways.
                    gvImg.setNumColumns(length);
                    CommunitySpeckListBannerAdapter mAdapter = new CommunitySpeckListBannerAdapter(thingArriveModelsList, getActivity(), 0);
                    gvImg.setAdapter(mAdapter);
                    gvImg.setVisibility(View.VISIBLE);
                }
                if (thingAnswerTypeModelsList != null && thingAnswerTypeModelsList.size() > 0) {
                    names = new String[thingAnswerTypeModelsList.size()];
                    ids = new String[thingAnswerTypeModelsList.size()];
                    // Defaults to the first tab when id is null or no longer matches any returned
                    // type.
                    int index = 0;
                    for (int i = 0; i < thingAnswerTypeModelsList.size(); i++) {
                        names[i] = thingAnswerTypeModelsList.get(i).getOpinionTypeName();
                        ids[i] = thingAnswerTypeModelsList.get(i).getOpinionTypeId();
                        if (id != null && id.equals(ids[i])) {
                            index = i;
                        }
                    }
                    // id is set from the chosen tab, so a vanished type falls back to the first
                    // type's id.
                    id = thingAnswerTypeModelsList.get(index).getOpinionTypeId();

                    // On a reload the existing adapter is kept and both strips move to the new
                    // index; on the first load one adapter is created and given to both strips, so
                    // they always show the same labels.
                    if (adapter != null) {
                        hsm_container.setIndex(index);
                        hsm_container2.setIndex(index);
                        adapter.setIndex(index);
                        hsm_container.notifyDataSetChanged(adapter);
                        hsm_container2.notifyDataSetChanged(adapter);
                    } else {
                        adapter = new MenuAdapter();
                        adapter.setIndex(index);
                        hsm_container.setSwiped(false);
                        hsm_container.setAdapter(adapter);
                        hsm_container2.setSwiped(false);
                        hsm_container2.setAdapter(adapter);
                    }
                    hsm_container.setVisibility(View.VISIBLE);
                    hsm_container2.setVisibility(View.VISIBLE);
                } else {
                    hsm_container.setVisibility(View.GONE);
                    hsm_container2.setVisibility(View.GONE);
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
     * 异步任务获取下拉数据
     */
    private void getRefreshData() {
        // get() resets the offset to 0 and fetches the first page for id; update() replaces the
        // shown rows with it.
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                currentPage = 0;
                mList = CMApplication.cRequest.getThingAnswer(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), id, currentPage + "", pageSize + "", "");
            }

            @Override
            public void update() {

                mAbPullListView.setVisibility(View.VISIBLE);
                // Clearing first keeps a reload from appending duplicates of the rows already
                // shown.
                mNewsList.clear();
                LoadDialog.dismiss(getActivity());
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunitySpeakListAdapter(mNewsList, getActivity(), 1);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // mNewsList holds its own references after addAll, so clearing mList leaves
                    // the shown rows intact.
                    mList.clear();
                } else {
                    // An empty or failed fetch shows a single placeholder row with id "-1" plus
                    // the empty view; mNewsList stays empty, so the next tab change rebuilds the
                    // task items.
                    mList = new ArrayList<>();
                    ThingAnswerModels m = new ThingAnswerModels();
                    m.setId("-1");
                    mList.add(m);
                    mAdapter = new CommunitySpeakListAdapter(mList, getActivity(), 1);
                    mAbPullListView.setAdapter(mAdapter);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Marks the first load as finished, which turns on the focus offset capture and
                // the sticky tab logic.
                first = 1;
                // If the pinned strip is showing, the list and scroll view jump back so the new
                // results start just under the tabs; otherwise the inline strip is shown.
                if (ll_hsm2.getVisibility() == View.VISIBLE) {
                    mAbPullListView.setSelection(0);
                    sv.scrollTo(0, tabLayoutTop);
                } else {
                    ll_hsm.setVisibility(View.VISIBLE);
                    ll_hsm2.setVisibility(View.GONE);
                }
            }
        };
    }


    /**
     * 异步任务获取更多数据
     */
    private void getMoreList() {
        // get() moves currentPage forward by one page and update() appends the rows that came
        // back.
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                // get() moves the offset forward before fetching and moves it back when a page
                // comes back empty or null, so the next attempt asks for the same page.
                currentPage += pageSize;
                mList = CMApplication.cRequest.getThingAnswer(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), id, currentPage + "", pageSize + "", "");
                if (mList == null || mList.size() == 0) {
                    currentPage -= pageSize;
                }
            }

            @Override
            public void update() {

                LoadDialog.dismiss(getActivity());
                if (mList != null && mList.size() > 0) {
                    // All rows are given to a fresh adapter, then the list is positioned two rows
                    // above the first new one, e.g. offset 10 selects row 8.
                    mNewsList.addAll(mList);
                    mAdapter = new CommunitySpeakListAdapter(mNewsList, getActivity(), 1);
                    mAbPullListView.setAdapter(mAdapter);
                    mAbPullListView.setSelection(currentPage - 2);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // With nothing new the list is only redrawn, or left alone when no adapter
                    // exists yet.
                    if (null == mAdapter) {

                    } else {
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }
        };
    }

    /**
     * Feeds the tab labels to both strips; it has no content pages, and its callbacks only keep id
     * in step with the selected tab and reload the list.
     */
    class MenuAdapter extends HBaseAdapter {

        int mIndex = 0;

        @Override
        public List<String> getMenuItems() {
            // names must already be filled, which LoadData does before it creates this adapter.
            return Arrays.asList(names);
        }

        @Override
        public void setIndex(int index) {
            mIndex = index;
        }

        @Override
        public List<View> getContentViews() {

            List<View> views = new ArrayList<>();
            // Returns no pages but syncs id with the stored index whenever a strip asks for its
            // views.
            id = ids[mIndex];
            return views;
        }

        @Override
        public void onPageChanged(int index, boolean isInit) {
            // id is updated even when the position repeats, and then a repeated position causes no
            // reload.
            id = ids[index];
            if (SpeakFragment.this.index == index) {
                return;
            }
            SpeakFragment.this.index = index;
            if (AbAppUtil.isNetworkAvailable(getActivity())) {
                // An empty mNewsList means the task items may belong to an earlier setup, so both
                // are rebuilt before item1 runs.
                if (null == mNewsList || mNewsList.size() == 0) {
                    refreshListView();
                    getRefreshData();
                    getMoreList();
                }
                //切换时刷新
                mAbTaskQueue.execute(item1);
            } else {
                showToast("请检查网络");
            }
        }
    }


    /**
     * Shows the pinned strip once the scroll passes tabLayoutTop and the inline strip below it;
     * hc1 and hc2 make each strip copy the current tab index only once per crossing. Trace from
     * 0/0: scrolling below the threshold syncs the inline strip and sets both to 1, further
     * scrolling there does nothing, crossing above syncs the pinned strip and resets both to 0.
     */
    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY > 0 && tabLayoutTop > 0 && first == 1) {
            if (scrollY >= tabLayoutTop && scrollY != 1) {
                ll_hsm2.setVisibility(View.VISIBLE);
                ll_hsm.setVisibility(View.GONE);
                if (hc1 == 1 && adapter != null) {
                    hsm_container2.setIndex(index);
                    adapter.setIndex(index);
                    hsm_container2.notifyDataSetChanged(adapter);
                    hc1 = 0;
                    hc2 = 0;
                }
            } else {
                ll_hsm.setVisibility(View.VISIBLE);
                ll_hsm2.setVisibility(View.GONE);
                if (hc2 == 0 && adapter != null) {
                    hsm_container.setIndex(index);
                    adapter.setIndex(index);
                    hsm_container.notifyDataSetChanged(adapter);
                    hc2 = 1;
                    hc1 = 1;
                }
            }
        }
    }

    @Override
    protected void initActions() {

    }

    private void refreshListView() {

    }

    public int hc1 = 0, hc2 = 0;

    /**
     * Adds 0.5 before the int cast so the result is rounded, e.g. 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Only logs the scroll state; nothing here starts or stops video.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                //滚动停止
                Log.e("videoTest", "SCROLL_STATE_IDLE");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                //手指拖动滚动
                Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                //手指抛动
                Log.e("videoTest", "SCROLL_STATE_FLING");
                break;
        }
    }

    public int firstVisible = 0;
    /**
     * autoPlayVideo checks this many children from the top of the list view.
     */
    public int visibleCount = 0;
    public int totalCount = 0;

    /**
     * Starts the first visible video player that lies wholly on screen (its local visible rect
     * runs from 0 to its height) if it is idle or in error, and records it in
     * CMApplication.purseApp.VideoPlaying. It returns as soon as such a player is found, even one
     * already playing; when none is found, every player is released and the record cleared.
     */
    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        int count = visibleCount;
        for (int i = 0; i < count; i++) {
            if (view == null || view.getChildAt(i) == null || view.getChildAt(i).findViewById(R.id.videoplayer) == null || view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() != View.VISIBLE) {
                continue;
            } else {
                JCVideoPlayerStandard videoPlayer = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
                Rect rect = new Rect();
                videoPlayer.getLocalVisibleRect(rect);
                int height = videoPlayer.getHeight();
                Log.e("videoTest", "i=" + i + "===videoheight3:" + height + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
                if (rect.top == 0 && rect.bottom == height) {
                    if (videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_NORMAL || videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_ERROR) {
                        Log.e("videoTest", videoPlayer.currentState + "======================performClick======================");
                        videoPlayer.startButton.performClick();
                        CMApplication.purseApp.VideoPlaying = videoPlayer;
                    }
                    return;
                }
            }
        }
        Log.e("videoTest", "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onResume calls this method too, so the load runs whichever happens last, becoming
        // visible or resuming.
        if (isVisibleToUser && isResumed()) {
            // The first-time load only runs when the page was not left toward the more-answers
            // screen (MainActivity.item 0) and no list has loaded yet.
            if (MainActivity.item == 0 && first == 0) {
                mNewsList.clear();
                mAbPullListView.setVisibility(View.GONE);
                loadData();
                refreshListView();
                getRefreshData();
                getMoreList();
                mAbTaskQueue.execute(item1);
            }
            if (first == 2) {
                // "false" becomes "true" and any other value, null included, becomes "false";
                // first returns to 1 so the flip happens once.
                mNewsList.get(mposition).setFollowStatus("false".equals(mNewsList.get(mposition).getFollowStatus()) ? "true" : "false");
                mAdapter.notifyDataSetChanged();
                first = 1;
            }
            // A null or empty banner or type list causes a full reload, so each return to the page
            // retries after a failed or empty fetch.
            if (thingArriveModelsList == null || thingAnswerTypeModelsList == null || thingArriveModelsList.size() == 0 || thingAnswerTypeModelsList.size() == 0) {
                mNewsList.clear();
                mAbPullListView.setVisibility(View.GONE);
                loadData();
                refreshListView();
                getRefreshData();
                getMoreList();
                mAbTaskQueue.execute(item1);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserVisibleHint(getUserVisibleHint());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the page releases every video player and clears the global playing reference,
        // so playback does not go on off screen.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }


}
