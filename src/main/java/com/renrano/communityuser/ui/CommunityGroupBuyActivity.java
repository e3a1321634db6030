/*
 * Builds a community group-buy home screen with a banner carousel, a paged grid of categories and
 * a grid of goods that loads more when pulled. When initViews runs, it calls loadData, which runs
 * LoadData behind a progress dialog. LoadData fetches the banners and categories, builds both
 * pagers, then creates the item1 and item2 goods tasks and runs item1 for the first page. Pulling
 * down reruns item1, or loadData if the tasks were never built; pulling up runs item2, which
 * appends. The two tasks pass each fetch through the shared mList and use currentPage as the
 * running count of goods loaded.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityGroupBuyBannerViewPageAdapter;
import com.renrano.communityuser.adapter.CommunityGroupBuyGoodsListdapter;
import com.renrano.communityuser.adapter.CommunityGroupBuyTypesItemdapter;
import com.renrano.communityuser.adapter.CommunityGroupBuyTypesViewPageAdapter;
import com.renrano.communityuser.bean.GroupBuyBannerModels;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;
import com.renrano.communityuser.bean.GroupBuyModels;
import com.renrano.communityuser.bean.GroupBuyTypeModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppAutoScrollViewPager;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.PullToRefreshView;
import com.renrano.communityuser.view.RCRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.TextUtils;

public class CommunityGroupBuyActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener,
        PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Set in onCreate and used wherever an inner class needs the activity as a Context or to start
     * another screen.
     */
    private CommunityGroupBuyActivity mActivity;
    private LinearLayout back_layout, ll1, ll2, ll_net;
    AbTaskItem item1, item2;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * currentPage is not a page index: each successful fetch adds the number of goods received, so
     * it counts the items already shown. That count is sent as the third argument of
     * getGroupBuyHomeGoods, and pageSize as the fourth.
     */
    private int currentPage = 0, pageSize = 10;
    private CommunityGroupBuyGoodsListdapter mAdapter;
    /**
     * Holds the result of the latest get call until update reads it; update clears it after
     * copying the goods into mNewsList.
     */
    private List<GroupBuyGoodsModels> mList = new ArrayList<GroupBuyGoodsModels>();
    private TextView title_name;
    private RCRelativeLayout rc_layout;
    /**
     * The goods shown in the grid. Header refresh replaces its contents and footer refresh appends
     * to them.
     */
    private ArrayList<GroupBuyGoodsModels> mNewsList = new ArrayList<GroupBuyGoodsModels>();
    PullToRefreshView mPullToRefreshView;
    private AppGridView mAbPullListView;
    private View headerView;
    private int state = 0;
    private LinearLayout ll_no, ll_item;
    /**
     * Records the banner position last reported by GuidePageChangeListener.
     */
    private AtomicInteger what;
    private AtomicInteger what1;
    private AppAutoScrollViewPager mVPAD;
    private ViewGroup group;
    private AppAutoScrollViewPager mVPAD1;
    private ViewGroup group1;
    /**
     * Shared by every banner image load, so each banner image is cached both in memory and on
     * disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .build();
    private List<GroupBuyBannerModels> groupBuyBannerModelsList;
    private List<GroupBuyTypeModels> groupBuyTypeModelsList;
    private GroupBuyModels groupBuyModels;
    /**
     * One indicator dot per banner, indexed like groupBuyBannerModelsList; rebuilt by banner().
     */
    private ImageView[] imageViews = null;
    /**
     * One indicator bar per categories page; rebuilt by types().
     */
    private ImageView[] imageViews1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_community_groupbuy);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        what = new AtomicInteger(0);
        what1 = new AtomicInteger(0);
        mActivity = this;
        // Must run after the task queue and counters are set up, because initViews starts loading
        // at once.
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        rc_layout = (RCRelativeLayout) findViewById(R.id.rc_layout);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mAbPullListView = (AppGridView) findViewById(R.id.lv_main);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        mVPAD = (AppAutoScrollViewPager) findViewById(R.id.vp_main);
        group = (ViewGroup) findViewById(R.id.viewGroup);
        mVPAD1 = (AppAutoScrollViewPager) findViewById(R.id.vp_main1);
        group1 = (ViewGroup) findViewById(R.id.viewGroup1);
        mAbPullListView.setFocusable(false);
        // Kept hidden until the first goods response arrives; item1's update makes it visible.
        ll_item.setVisibility(View.GONE);
        // Starts the first load before the refresh listeners are attached. Those listeners rely on
        // item1 and item2, which only exist once LoadData has finished.
        loadData();
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        rc_layout.setRadius(20);
        initEvents();
    }


    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        mAbPullListView.setOnItemClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("社区团购");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                this.finish();
                break;
            case R.id.ll1:
                // The submit screen is opened only when a token is stored; otherwise the user is
                // sent to log in. The ll2 branch below differs only in passing "2" as the type
                // extra.
                if (!TextUtils
                        .isEmpty(CMApplication.preferences.getString("token"))) {
                    Intent intent = new Intent(mActivity, CommunityGroupbuySubmitActivity.class);
                    intent.putExtra("type", "1");
                    mActivity.startActivity(intent);
                } else {
                    mActivity.startActivity(new Intent(mActivity,
                            LoginActivity.class));
                }

                break;
            case R.id.ll2:
                if (!TextUtils
                        .isEmpty(CMApplication.preferences.getString("token"))) {
                    Intent intent = new Intent(mActivity, CommunityGroupbuySubmitActivity.class);
                    intent.putExtra("type", "2");
                    mActivity.startActivity(intent);
                } else {
                    mActivity.startActivity(new Intent(mActivity,
                            LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the no-network notice clears once the connection comes back.
        if (inspectNet() == false) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // With no network, nothing is fetched and item1 and item2 stay null. A later header pull
        // then comes back here instead of running item1.
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            ThreadWithProgressDialog p = new ThreadWithProgressDialog();
            p.Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // 上拉加载更多
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAbTaskQueue.execute(item2);
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // 下拉刷新
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // item1 is null until LoadData's OnTaskDone has run, so in that case the whole
                // load, banners and categories included, is repeated.
                if (item1 != null) {
                    mAbTaskQueue.execute(item1);
                } else {
                    loadData();
                }
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {

            @Override
            public void update() {
                // Cleared first so a header refresh replaces the grid rather than appending to it.
                mNewsList.clear();
                ll_item.setVisibility(View.VISIBLE);
                if (mList != null && mList.size() > 0) {
                    // For example, a first page of 10 goods leaves currentPage at 10, so the next
                    // item2 fetch sends "10".
                    currentPage += mList.size();
                    ll_no.setVisibility(View.GONE);
                    // addAll copies the element references, so clearing mList below leaves the
                    // shown list intact.
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityGroupBuyGoodsListdapter(mNewsList,
                            mActivity, 2);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                    // Closes the dialog that OnTaskDone showed before queuing item1. It is
                    // dismissed in both branches, so an empty result also closes it.
                    LoadDialog.dismiss(mActivity);
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                    LoadDialog.dismiss(mActivity);
                }
            }

            @Override
            public void get() {
                // Resets the count so a header refresh always asks for the goods from the start
                // again.
                currentPage = 0;
                mList = CMApplication.cRequest.getGroupBuyHomeGoods(
                        CMApplication.preferences.getString("token"),
                        CMApplication.preferences.getString("communityId"),
                        currentPage + "", pageSize + "");
            }
        };
    }

    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {

            @Override
            public void update() {
                // An empty or null result leaves mNewsList and currentPage unchanged, so the next
                // pull repeats the same request.
                if (mList != null && mList.size() > 0) {
                    currentPage += mList.size();
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityGroupBuyGoodsListdapter(mNewsList,
                            mActivity, 2);
                    mAbPullListView.setAdapter(mAdapter);
                    // A new adapter is set on every append, so the grid is moved to the last item
                    // instead of staying where the new adapter places it.
                    mAbPullListView.setSelection(mNewsList.size() - 1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void get() {
                // Unlike item1, this does not reset currentPage, so it asks for the goods after
                // those already counted.
                mList = CMApplication.cRequest.getGroupBuyHomeGoods(
                        CMApplication.preferences.getString("token"),
                        CMApplication.preferences.getString("communityId"),
                        currentPage + "", pageSize + "");
            }
        };
    }

    public void banner() {
        // Clears old indicator dots so a repeated load does not add a second set.
        group.removeAllViews();
        final List<View> bulletinViews = new ArrayList<View>();
        try {
            for (int i = 0; i < groupBuyBannerModelsList.size(); i++) {
                ImageView chile = new ImageView(mActivity);
                ImageLoader.getInstance().displayImage(
                        AbConstant.BASEIMG_URL
                                + groupBuyBannerModelsList.get(i).getImgUrl(),
                        chile, mOptions);
                chile.setScaleType(ScaleType.CENTER_CROP);
                // Copied into a final local so the click listener opens the banner at this
                // position.
                final int finalI = i;
                chile.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mActivity,
                                WebDetailActivity.class);
                        intent.putExtra("url", groupBuyBannerModelsList.get(finalI)
                                .getUrl());
                        // FLAG_ACTIVITY_CLEAR_TOP is set on the intent that opens the web detail
                        // screen for this banner.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivity(intent);
                    }
                });

                bulletinViews.add(chile);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        imageViews = new ImageView[groupBuyBannerModelsList.size()];
        for (int i = 0; i < groupBuyBannerModelsList.size(); i++) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setPadding(10, 0, 0, 0);
            imageViews[i] = imageView;
            // The first dot starts highlighted to match the carousel's first page.
            if (i == 0) {
                imageViews[i].setImageResource(R.mipmap.lunbo3);
            } else {
                imageViews[i].setImageResource(R.mipmap.lunbo1);
            }
            group.addView(imageViews[i]);
        }

        CommunityGroupBuyBannerViewPageAdapter photoViewPageAdapter = new CommunityGroupBuyBannerViewPageAdapter(
                mActivity, bulletinViews, groupBuyBannerModelsList, 1);
        mVPAD.setAdapter(photoViewPageAdapter);
        mVPAD.setOnPageChangeListener(new GuidePageChangeListener());
        // The carousel scrolls on its own; GuidePageChangeListener keeps the dots in step.
        mVPAD.startAutoScroll();
    }


    public void types() {
        group1.removeAllViews();
        final List<View> typesViews = new ArrayList<View>();
        // The types are shown four per page; a last partial page holds the rest
        int n = groupBuyTypeModelsList.size() % 4;
        // For example, 10 categories give m = 2 full pages and n = 2 left over, so t = 3 pages:
        // items 0–3, 4–7 and 8–9.
        int m = groupBuyTypeModelsList.size() / 4;
        int t = 0;
        if (n > 0) {
            t = m + 1;
        } else {
            t = m;
        }
        try {
            for (int i = 0; i < m; i++) {
                View pagerItem_message = null;

                pagerItem_message = getLayoutInflater().inflate(
                        R.layout.layout_community_groupbuy, null);
                GridView gv = (GridView) pagerItem_message
                        .findViewById(R.id.gv_main);
                List<GroupBuyTypeModels> types = new ArrayList<GroupBuyTypeModels>();
                // Page i takes items 4i to 4i+3, for example 4–7 on page 1.
                for (int j = i * 4; j < (i + 1) * 4; j++) {
                    types.add(groupBuyTypeModelsList.get(j));
                }
                CommunityGroupBuyTypesItemdapter ad = new CommunityGroupBuyTypesItemdapter(
                        types, mActivity);
                gv.setAdapter(ad);
                typesViews.add(pagerItem_message);
            }
            if (n > 0) {
                View pagerItem_message = null;
                pagerItem_message = getLayoutInflater().inflate(
                        R.layout.layout_community_groupbuy, null);
                GridView gv = (GridView) pagerItem_message
                        .findViewById(R.id.gv_main);
                List<GroupBuyTypeModels> types = new ArrayList<GroupBuyTypeModels>();
                // The partial page starts right after the last full page, at index 4m.
                int index = m * 4;
                for (int j = index; j < (index + n); j++) {
                    types.add(groupBuyTypeModelsList.get(j));
                }
                CommunityGroupBuyTypesItemdapter ad = new CommunityGroupBuyTypesItemdapter(
                        types, mActivity);
                gv.setAdapter(ad);
                typesViews.add(pagerItem_message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageViews1 = new ImageView[t];
        for (int i = 0; i < t; i++) {
            ImageView imageView = new ImageView(mActivity);
            // The bars share about 240 pixels of width: with t = 3, each bar is 240/3 + 1 = 81
            // pixels wide and 10 high.
            LayoutParams a = new LayoutParams(240 / t + 1, 10);
            imageView.setLayoutParams(a);
            imageViews1[i] = imageView;
            if (i == 0) {
                imageViews1[i]
                        .setImageResource(R.drawable.bg_ffaa64_2);
            } else {
                imageViews1[i]
                        .setImageResource(R.drawable.bg_eeeeee_2);
            }
            group1.addView(imageViews1[i]);
        }

        CommunityGroupBuyTypesViewPageAdapter photoViewPageAdapter = new CommunityGroupBuyTypesViewPageAdapter(
                mActivity, typesViews, 1);
        // Unlike the banner carousel, this pager is not set to scroll automatically.
        mVPAD1.setAdapter(photoViewPageAdapter);
        mVPAD1.setOnPageChangeListener(new GuidePageChangeListener1());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long l) {
        // The switch has only a default branch, so tapping a goods item does nothing here.
        switch (parent.getId()) {
            default:
                break;
        }
    }

    /**
     * When it gets a message whose what is 1, it refreshes the goods grid by notifying mAdapter.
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

    public UpdateFavorableUI updateUI;

    @Override
    public void onStop() {
        super.onStop();
    }

    private void refreshListView() {

    }

    class GuidePageChangeListener implements
            ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Takes the position modulo the number of dots, so any position the carousel reports
            // maps to a dot. For example, with 3 banners, position 7 highlights dot 1 and dims the
            // other two.
            what.getAndSet(arg0);
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0 % imageViews.length]
                        .setImageResource(R.mipmap.lunbo3);
                if (arg0 % imageViews.length != i) {
                    imageViews[i].setImageResource(R.mipmap.lunbo1);
                }
            }
        }
    }

    /**
     * Keeps the bars under the categories pager in step with the page shown.
     */
    class GuidePageChangeListener1 implements
            ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Uses the position as a bar index without a modulo, so it relies on the categories
            // pager having exactly one page per bar, which is t.
            for (int i = 0; i < imageViews1.length; i++) {
                imageViews1[arg0]
                        .setImageResource(R.drawable.bg_ffaa64_2);
                if (arg0 != i) {
                    imageViews1[i]
                            .setImageResource(R.drawable.bg_eeeeee_2);
                }
            }
        }
    }

    /**
     * Loads banners and categories through ThreadWithProgressDialog: TaskMain makes the
     * getGroupBuy request, and OnTaskDone builds the screen from the result.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String data;
        String json;

        @Override
        public boolean TaskMain() {
            // The result goes into the activity field groupBuyModels, which OnTaskDone reads.
            groupBuyModels = CMApplication.cRequest.getGroupBuy(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // A null result skips the banner and categories sections but still goes on to load
                // the goods.
                if (groupBuyModels != null) {
                    groupBuyBannerModelsList = groupBuyModels.getBanners();
                    groupBuyTypeModelsList = groupBuyModels.getTypes();
                    banner();
                    types();
                }
                // Shown here and dismissed by item1's update once the goods arrive.
                LoadDialog.show(mActivity);
                // Both tasks are built only here, so footer and header pulls depend on this method
                // having run at least once.
                getRefreshData();
                getMoreList();
                mAbTaskQueue.execute(item1);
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
}
