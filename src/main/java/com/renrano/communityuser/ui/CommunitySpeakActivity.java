/*
 * Shows a community screen with an auto-scrolling image banner, a row of category tabs and a
 * paged, pull-to-refresh list of items for the selected category. On creation, LoadData fetches
 * the category types and the banner items, then builds the banner pages, their dot indicators and
 * the tab menu. Selecting a tab makes MenuAdapter.onPageChanged build two queue tasks: item1
 * reloads the list from offset zero and item2 appends the next page. Both tasks share the id,
 * currentPage, mList and mNewsList fields. While scrolling, onScroll swaps the tab row inside the
 * list header for a second copy, hsm_container2, once the header has scrolled past the tab row.
 */
package com.renrano.communityuser.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunitySpeakListsAdapter;
import com.renrano.communityuser.adapter.HBaseAdapter;
import com.renrano.communityuser.adapter.SpeakBannerViewPageAdapter;
import com.renrano.communityuser.bean.StarActivityBean;
import com.renrano.communityuser.bean.ThingAnswerTypeModels;
import com.renrano.communityuser.bean.ThingArriveModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;
import com.renrano.communityuser.view.AppAutoScrollViewPager;
import com.renrano.communityuser.view.HorizontalScrollMenu;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @description  社区有声
 */

public class CommunitySpeakActivity extends BaseAppCompatActivity implements View.OnClickListener,
        AbsListView.OnScrollListener,AdapterView.OnItemClickListener {

    private LinearLayout back_layout;
    private TextView title_name;  //标题
    private AbPullListView mAbPullListView;
    private AppAutoScrollViewPager mVPAD;
    private CommunitySpeakActivity mActivity;
    /**
     * Task queue that runs item1 (refresh) and item2 (load more); pull-to-refresh and load-more
     * gestures go through it too.
     */
    private AbTaskQueue mAbTaskQueue = null;
    private CommunitySpeakListsAdapter mAdapter;
    public UpdateFavorableUI updateUI;
    /**
     * Row offset of the last page requested, not a page number: it goes 0, 10, 20 as pageSize is
     * added.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * Holds only the batch returned by the latest request; its rows are copied into mNewsList and
     * then it is cleared.
     */
    private List<ThingArriveModels> mList = new ArrayList<ThingArriveModels>();
    /**
     * Every row loaded so far for the current category; this is the list the adapter displays.
     */
    private ArrayList<ThingArriveModels> mNewsList = new ArrayList<ThingArriveModels>();
    private ImageView iv_title;
    private View headerView;
    /**
     * Holds the banner position most recently selected in onPageSelected.
     */
    private AtomicInteger what;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    private ViewGroup group;
    private HorizontalScrollMenu hsm_container1, hsm_container2;
    private MenuAdapter adapter;
    /**
     * names and ids are parallel arrays, one entry per category type, filled in OnTaskDone and
     * indexed by tab position.
     */
    String[] names = {};
    String[] ids = {};
    /**
     * id is the type id of the selected category and is sent with every list request.
     */
    private String id,name;
    private int tab = 0;
    private LinearLayout ll_no,ll_net;
    /**
     * Distance in pixels from the header top to the tab row; scrolling the header up by at least
     * this much pins the tab row. It keeps the default of 10 until it is measured after the first
     * refresh.
     */
    private  int tabLayoutTop = 10;
    private List<ThingArriveModels> thingArriveModelsList = new ArrayList<>();
    /**
     * Dot indicators for the banner, one per banner image, in the same order as the pages.
     */
    private ImageView[] imageViews = null;
    private List<ThingAnswerTypeModels> thingAnswerTypeModels = new ArrayList<>();
    private StarActivityBean starActivity;
    /**
     * Becomes 1 after the first list refresh; until then onScroll and onWindowFocusChanged do no
     * tab-row work.
     */
    private int firsr = 0;
    /**
     * Category index whose list was last loaded; starting at -1 makes the first onPageChanged
     * call, whatever its index, load data.
     */
    int index = -1;
    public int firstVisible = 0;
    public int visibleCount =  0;
    public int totalCount = 0;
    AbTaskItem item1,item2;
    /**
     * hc1 and hc2 record which tab row was last synced to index, so onScroll calls
     * notifyDataSetChanged once per switch instead of on every scroll event.
     */
    public int hc1 = 0,hc2=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_speak);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        what = new AtomicInteger(0);
        mActivity = this;
        initViews();
    }
    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        iv_title = (ImageView) findViewById(R.id.iv_title);
        mAbPullListView =  (AbPullListView)findViewById(R.id.lv_main);
        hsm_container2 = (HorizontalScrollMenu) findViewById(R.id.hsm_container2);
        headerView = getLayoutInflater().inflate(R.layout.layout_community_speak_vp, null);
        mVPAD = (AppAutoScrollViewPager) headerView.findViewById(R.id.vp_main);
        group = (ViewGroup) headerView.findViewById(R.id.viewGroup);
        ll_no = (LinearLayout)headerView.findViewById(R.id.ll_no);
        hsm_container1 = (HorizontalScrollMenu) headerView.findViewById(R.id.hsm_container1);
        mAbPullListView.addHeaderView(headerView);
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        mAbPullListView.setVisibility(View.GONE);
        loadData();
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
        title_name.setText("有声必达");
    }
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back_layout:
                finish();
                break;

        }
    }
    /**
     * Without a network connection only a toast is shown; the banner, the tabs and the list are
     * never built, and the list stays hidden.
     */
    private void loadData() {
        if(AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        }else{
            showToast("亲，请检查您的网络设置");
        }
    }
    class LoadData implements ThreadWithProgressDialogTask {
        String data, json;

        public boolean OnTaskDismissed() {
            return false;
        }

        /**
         * Runs both requests in order. The results replace the two fields and may be null, which
         * OnTaskDone checks for.
         */
        public boolean TaskMain() {

                thingAnswerTypeModels = CMApplication.cRequest.getThingArriveType(CMApplication.preferences.getString("token"),
                        CMApplication.preferences.getString("communityId"));

            thingArriveModelsList = CMApplication.cRequest.getStarThingArrive(CMApplication.preferences.getString("token"),
                            CMApplication.preferences.getString("communityId"));
            return true;
        }

        /**
         * Builds the banner first, then the tabs. A failure in either is caught by the outer
         * catch, and the method still reports success.
         */
        public boolean OnTaskDone() {
            try {
                hsm_container1.setVisibility(View.VISIBLE);
                hsm_container2.setVisibility(View.GONE);
                mAbPullListView.setVisibility(View.VISIBLE);
                if (thingArriveModelsList != null && thingArriveModelsList.size() > 0) {
                    group.removeAllViews();
                    List<View> viewList = new ArrayList<View>();

                    try {
                        for (int i = 0; i < thingArriveModelsList.size(); i++) {
                            ImageView imageView = new ImageView(mActivity);
                            // Builds each image path by keeping the extension and cutting the 8
                            // characters before the last dot. For example, "p/x12345678.jpg" has
                            // its dot at 11, so substring(0, 3) gives "p/x" and the result is
                            // "p/x.jpg".
                            String str = thingArriveModelsList.get(i).getImgUrl()
                                    .substring(thingArriveModelsList.get(i).getImgUrl()
                                            .lastIndexOf("."));//获得文件后缀
                            String str_Url = thingArriveModelsList.get(i).getImgUrl()
                                    .substring(0, thingArriveModelsList.get(i).getImgUrl().lastIndexOf(".") - 8) +str;
                            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + str_Url,
                                    imageView, mOptions);

                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            viewList.add(imageView);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageViews = new ImageView[viewList.size()];
                    for (int i = 0; i < viewList.size(); i++) {
                        ImageView imageView = new ImageView(mActivity);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(40, 12));
                        imageView.setPadding(14, 0, 0, 0);
                        imageViews[i] = imageView;
                        // The first dot starts red to match page 0, and the others start white.
                        if (i == 0) {
                            imageViews[i]
                                    .setImageResource(R.drawable.circle_red);
                        } else {
                            imageViews[i]
                                    .setImageResource(R.drawable.circle_ffffff);
                        }
                        group.addView(imageViews[i]);
                    }
                    mVPAD.setAdapter(new SpeakBannerViewPageAdapter(mActivity, viewList,thingArriveModelsList,1));
                    mVPAD.setOnPageChangeListener(new GuidePageChangeListener());
                    mVPAD.startAutoScroll();
                }

                if (thingAnswerTypeModels != null && thingAnswerTypeModels.size() > 0) {
                    names = new String[thingAnswerTypeModels.size()];
                    ids = new String[thingAnswerTypeModels.size()];
                    // Falls back to tab 0 when id is null, which is the case on first load, or
                    // when id matches none of the returned types.
                    int index = 0;
                    for (int i = 0; i < thingAnswerTypeModels.size(); i++) {
                        names[i] = thingAnswerTypeModels.get(i).getTypeName();
                        ids[i] = thingAnswerTypeModels.get(i).getTypeId();
                        if (id != null) {
                            if (id.equals(ids[i])) {
                                index = i;
                            }
                        }
                    }
                    id = thingAnswerTypeModels.get(index).getTypeId();
                    // Setting the adapter on both tab rows makes them call onPageChanged, which
                    // loads the list. On a later load the index is pushed into both rows and the
                    // shared adapter.
                    if (adapter != null) {//adapter不为null，切换Tab时重定向
                        hsm_container1.setIndex(index);
                        hsm_container2.setIndex(index);
                        adapter.setIndex(index);
                        hsm_container1.notifyDataSetChanged(adapter);
                        hsm_container2.notifyDataSetChanged(adapter);

                    } else {
                        adapter = new MenuAdapter();
                        adapter.setIndex(index);
                        hsm_container1.setSwiped(false);
                        hsm_container1.setCheckedBackground(R.drawable.tab_green_);
                        hsm_container1.setAdapter(adapter);
                        hsm_container2.setSwiped(false);
                        hsm_container2.setCheckedBackground(R.drawable.tab_green_);
                        hsm_container2.setAdapter(adapter);

                    }
                } else {
                    ll_no.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
    }
    /**
     * Keeps the dot indicators in step with the banner: the selected page's dot is red and all the
     * others are white.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            what.getAndSet(position);
            // Assumes imageViews was built in OnTaskDone with one entry per banner page, since
            // position indexes into it directly.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position]
                        .setImageResource(R.drawable.circle_red);
                if (position != i) {
                    imageViews[i]
                            .setImageResource(R.drawable.circle_ffffff);
                }
            }
        }

    }

    /**
     * Tab adapter shared by both tab rows. Its labels come from names, and it creates no content
     * views.
     */
    class MenuAdapter extends HBaseAdapter {

        int mIndex = 0;

        @Override
        public List<String> getMenuItems() {

            return  Arrays.asList(names);
        }

        @Override
        public List<View> getContentViews() {
            ArrayList<View> views = new ArrayList<>();
            // Asking for content views also sets id and name from the stored index, so the
            // selected category follows the adapter's index.
            id = ids[mIndex] ;
            name = names[mIndex];
            return views;
        }

        /**
         * Runs when a tab is chosen. id and name are updated every time, but the list is reloaded
         * only when the index differs from the one last loaded.
         */
        @Override
        public void onPageChanged(int index, boolean isInit) {
            id = ids[index] ;
            name = names[index];
            if (CommunitySpeakActivity.this.index != index){
                CommunitySpeakActivity.this.index = index;
                if (AbAppUtil.isNetworkAvailable(mActivity)) {
                    // The order matters here: getRefreshData must create item1 before it is
                    // executed. The listener set in refreshListView reads item1 and item2 only
                    // when a gesture fires, so it picks up these new tasks.
                    LoadDialog.show(mActivity);
                    refreshListView();
                    getRefreshData();
                    getMoreList();
                    mAbTaskQueue.execute(item1);
                }else{
                    // When offline the tab still changes, but the list keeps the previous
                    // category's rows.
                    ll_net.setVisibility(View.VISIBLE);
                    showToast("请检查网络");
                }
            }
        }

        @Override
        public void setIndex(int index) {
            this.mIndex = index;
        }
    }
    //刷新
    private void refreshListView() {
        // Pull-down runs item1 to reload from offset 0, and pull-up runs item2 to fetch the next
        // pageSize rows.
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
    //刷新任务
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {

            @Override
            public void get() {
                currentPage = 0;
                mList = CMApplication.cRequest.getThingArrive(CMApplication.preferences.getString("token"),
                        CMApplication.preferences.getString("communityId"), id, currentPage+"", pageSize+"");
            }

            // Clears the displayed rows, then either shows the new batch or shows the empty-state
            // view. It also ends the pull-refresh animation and records the tab row position for
            // pinning.
            public void update() {
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                hsm_container1.setVisibility(View.VISIBLE);
                hsm_container2.setVisibility(View.GONE);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    // A new adapter is set on every refresh, so the list is rebuilt from
                    // mNewsList.
                    mAdapter = new CommunitySpeakListsAdapter(mNewsList,
                            mActivity,0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    mList = new ArrayList<ThingArriveModels>();
                    ThingArriveModels thingArriveModels = new ThingArriveModels();
                    thingArriveModels.setId("-1");
                    mList.add(thingArriveModels);
                    mAdapter = new CommunitySpeakListsAdapter(mNewsList,
                            mActivity,0);
                    mAbPullListView.setAdapter(mAdapter);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                mAbPullListView.stopRefresh();
                // From here on onScroll may pin the tab row, using the tabLayoutTop value measured
                // on the next line.
                firsr = 1;
                tabLayoutTop =   hsm_container1.getTop();
                hsm_container1.setVisibility(View.VISIBLE);
                hsm_container2.setVisibility(View.GONE);
            }
        };
    }

    //加载更多任务
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {

            @Override
            public void get() {
                currentPage = currentPage + pageSize;
                mList = CMApplication.cRequest.getThingArrive(CMApplication.preferences.getString("token"),
                        CMApplication.preferences.getString("communityId"), id, currentPage+"", pageSize+"");
                if (mList == null || mList.size() == 0) {
                    currentPage = currentPage - pageSize;
                }
            }

            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    // Appends the batch, resets the adapter and selects the item at currentPage-1.
                    // For example, after loading offset 10 that is item 9.
                    mNewsList.addAll(mList);
                    mAdapter = new CommunitySpeakListsAdapter(mNewsList,
                            mActivity,0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAbPullListView.setSelection(currentPage-1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // An empty batch adds nothing, and get() has moved currentPage back, so the
                    // next load-more asks for the same offset again.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mAbPullListView.stopLoadMore();
            }
        };
    }

    /**
     * Handler that redraws the list when it receives a message with what equal to 1. It expects
     * mAdapter to have been created by a refresh, and any other code is ignored.
     */
    public class UpdateFavorableUI extends Handler {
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if ( firsr == 1){
                tabLayoutTop =   hsm_container1.getTop();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        switch(i)
        {
            case SCROLL_STATE_IDLE:
                Log.e("videoTest","SCROLL_STATE_IDLE");
                break;

            case SCROLL_STATE_TOUCH_SCROLL:
                Log.e("videoTest","SCROLL_STATE_TOUCH_SCROLL");
                break;

            case SCROLL_STATE_FLING:
                Log.e("videoTest","SCROLL_STATE_FLING");
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mAbPullListView.setTotalItemCount(totalItemCount);
        int top = headerView.getTop();
        // headerView.getTop() goes negative once the header scrolls up. For example, a top of -320
        // with tabLayoutTop 300 gives 320 >= 300, so the pinned row hsm_container2 is shown.
        if (top < 0 && firsr ==1){
            top = Math.abs(top);
            if (top >= tabLayoutTop && top!=1) {
                hsm_container2.setVisibility(View.VISIBLE);
                hsm_container1.setVisibility(View.GONE);
                // Copies the current index to the row being shown once per switch. The hc1/hc2
                // pair is reset in the opposite branch.
                if (hc1 ==0 ){
                    if (adapter != null) {//adapter不为null，切换Tab时重定向
                        hsm_container2.setIndex(index);
                        adapter.setIndex(index);
                        hsm_container2.notifyDataSetChanged(adapter);
                        hc1 = 1;
                        hc2 = 0;
                    }
                }
            } else {
                hsm_container1.setVisibility(View.VISIBLE);
                hsm_container2.setVisibility(View.GONE);
                if (hc2 ==0 ){
                    if (adapter != null) {//adapter不为null，切换Tab时重定向
                        hsm_container1.setIndex(index);
                        adapter.setIndex(index);
                        hsm_container1.notifyDataSetChanged(adapter);
                        hc2 = 1;
                        hc1 = 0;
                    }
                }
            }
        }
        // The visible range fields are only updated when the first visible item changes.
        if(firstVisible == firstVisibleItem){
            return;
        }
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
        totalCount = totalItemCount;
    }

    /**
     * 自动播放视频
     * @param view
     */
    void autoPlayVideo(AbsListView view)
    {
        Log.e("videoTest","firstVisiblePos  =  "+firstVisible + "visibleItemCount =  "+visibleCount);
        for(int i =0 ;i < visibleCount ; i++){
            if(view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.videoplayer)!= null
                    && view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() == View.VISIBLE)
            {
                JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
                Rect rect = new Rect();
                jcVideoPlayerStandard.getLocalVisibleRect(rect);
                int videoheight = jcVideoPlayerStandard.getHeight();
                Log.e("videoTest","i="+i+"===videoheight3:"+videoheight+"===rect.top:"+rect.top+"===rect.bottom:"+rect.bottom);
                if(rect.top == 0 && rect.bottom== videoheight)
                {
                    if(jcVideoPlayerStandard.currentState == 0 || jcVideoPlayerStandard.currentState == 7){
                        Log.e("videoTest",jcVideoPlayerStandard.currentState+"======================performClick======================");
                        jcVideoPlayerStandard.startButton.performClick();
                        CMApplication.purseApp.VideoPlaying =  jcVideoPlayerStandard;
                    }
                    // Stops at the first fully visible player, so a second fully visible player is
                    // never started and the release below is skipped.
                    return;
                }
            }


        }
        Log.e("videoTest","======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying =  null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Shows the no-network banner whenever the activity resumes and inspectNet reports no
        // connection, and hides it otherwise.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);

        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()){
            case R.id.lv_main:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(CMApplication.purseApp.VideoPlaying != null){
            JCVideoPlayer.releaseAllVideos();
            CMApplication.purseApp.VideoPlaying = null;
        }
    }
}
