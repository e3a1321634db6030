/*
 * Shows headline news as one swipeable page per channel, with a horizontal tab menu kept in step
 * with the pager. On create it checks the network and runs the loaddata task through
 * ThreadWithProgressDialog. TaskMain fetches the user's channels, and OnTaskDone filters them and
 * builds parallel name and id arrays plus one fragment per channel. It then wires these into the
 * HorizontalScrollMenu and the ViewPager. The field id holds the selected channel and is rewritten
 * by the task, by the menu and by page swipes. Scroll callbacks and a video helper track list
 * positions, and onStop releases any playing video.
 */
package com.renrano.communityuser.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityHeadlinenewsListAdapter;
import com.renrano.communityuser.adapter.HBaseAdapter;
import com.renrano.communityuser.bean.HeadLineNewsListModels;
import com.renrano.communityuser.bean.HeadLineNewsModels;
import com.renrano.communityuser.fragment.CommunityHeadLineNewsFragment;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.HorizontalScrollMenu;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 头条新闻   点头条进入
 */
public class CommunityHeadLineNewsActivity extends BaseAppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private LinearLayout back_layout;
    private TextView title_name;
    private LinearLayout ll_net;
    private LinearLayout ll_no;
    private ViewPager mViewPager;
    private CommunityHeadLineNewsActivity mActivity;
    /**
     * Replaced on each load with the filtered channel list; onPageSelected indexes it by pager
     * position, so it must stay the same length and order as mFragments and the names and ids
     * arrays.
     */
    private List<HeadLineNewsModels> mList = new ArrayList<HeadLineNewsModels>();
    /**
     * Channel id of the selected tab; if it is set before a load, the page with the matching
     * channel opens first, otherwise page 0.
     */
    String id;
    private HorizontalScrollMenu hsm_container;
    private ArrayList<Fragment> mFragments;

    private CommunityHeadlinenewsListAdapter mAdapter;
    private HeadLineNewsListModels headLineNewsListModels;
    private ArrayList<HeadLineNewsModels> mNewsList = new ArrayList<HeadLineNewsModels>();
    /**
     * Tab titles, indexed by tab position like ids; empty until a load succeeds and rebuilt on
     * every load.
     */
    String[] names = {};
    private String json;
    private MenuAdapter adapter;
    String[] ids = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_headlinenews);

        mActivity = this;

        initViews();
    }

    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);

        hsm_container = (HorizontalScrollMenu) findViewById(R.id.hsm_container);

        ll_no = (LinearLayout) findViewById(R.id.ll_no);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_main);

        loadingData();//更新

        initEvents();
    }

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

    private void loadingData() {
        // Without a network only a toast is shown, and no pager adapter or menu adapter is set.
        if (AbAppUtil.isNetworkAvailable(CommunityHeadLineNewsActivity.this)) {
            ThreadWithProgressDialog dialog = new ThreadWithProgressDialog();
            dialog.Run(mActivity, new loaddata(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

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

    /**
     * Latest scroll snapshot written by onScroll and read by autoPlayVideo to know how many
     * children to check.
     */
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The counts are refreshed only when the first visible row changes, so scrolling within
        // the same first row keeps the older visibleCount and totalCount.
        if (firstVisible == firstVisibleItem)
            return;
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
        totalCount = totalItemCount;
    }

    /**
     * Walks the visible children in order and stops at the first one whose video player is visible
     * and fully on screen, starting it if it is idle or in error; if no child qualifies, every
     * video is released and the global reference cleared.
     */
    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.videoplayer) != null) {
                View videoGone = view.getChildAt(i).findViewById(R.id.videoplayer);
                if (videoGone.getVisibility() == View.VISIBLE) {
                    JCVideoPlayerStandard videoPlayer = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
                    Rect rect = new Rect();
                    videoPlayer.getLocalVisibleRect(rect);
                    int videoheight3 = videoPlayer.getHeight();
                    Log.e("videoTest", "i=" + i + "===" + "videoheight3:" + videoheight3 + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
                    // Fully on screen means the local visible rect spans the whole view: for a 400
                    // px player, top 0 and bottom 400 pass, while bottom 250 means it is partly
                    // cut off and is skipped.
                    if (rect.top == 0 && rect.bottom == videoheight3) {
                        if (videoPlayer.currentState == JCVideoPlayerStandard.CURRENT_STATE_NORMAL || videoPlayer.currentState == JCVideoPlayerStandard.CURRENT_STATE_ERROR) {
                            Log.e("videoTest", videoPlayer.currentState + "======================performClick======================");
                            videoPlayer.startButton.performClick();
                            CMApplication.purseApp.VideoPlaying = videoPlayer;//在onstop中暂停
                        }
                        return;
                    }
                }
            }
        }
        Log.e("videoTest", "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        /* 网络状态判断 */
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int id_vw = parent.getId();
        switch (id_vw) {
            case R.id.vlv_headnews://头条列表
                break;
        }

    }

    /**
     * TaskMain performs the request and stores it in headLineNewsListModels, and OnTaskDone reads
     * that field to build the UI, so the two steps must run in this order.
     */
    class loaddata implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            // May yield null, which OnTaskDone shows as the empty state.
            headLineNewsListModels = CMApplication.cRequest.postUser_channel();
            return true;
        }

        @Override
        public boolean OnTaskDone() {

            try {
                LoadDialog.dismiss(mActivity);
                // A fresh fragment list is built on each load, and the old pager children are
                // removed before the new adapter is attached.
                mFragments = new ArrayList<>();

                mViewPager.removeAllViews();

                // Shared fragment state and the cached channel-id preference are reset before the
                // pages are rebuilt.
                CommunityHeadLineNewsFragment.nochange = 0;

                CMApplication.preferences
                        .saveString("idsUserChannel", "");

                if (headLineNewsListModels == null) {

                    ll_no.setVisibility(View.VISIBLE);

                } else {
                    mList = headLineNewsListModels.getHaschannellist();

                    if (mList != null && mList.size() != 0) {
                        // Removing at i and then decrementing it rechecks the element that shifted
                        // into slot i, so two matching channels at indexes 1 and 2 are both
                        // removed.
                        for (int i = 0; i < mList.size(); i++) {
                            if ("直播".equals(mList.get(i).getChannelname())) {
                                mList.remove(i--);
                            }
                        }
                        hsm_container.setVisibility(View.VISIBLE);
                        // The arrays are sized after filtering so that tab index, array index,
                        // mList index and fragment index all agree.
                        names = new String[mList.size()];
                        ids = new String[mList.size()];
                        int position = 0;

                        for (int i = 0; i < mList.size(); i++) {
                            names[i] = mList.get(i).getChannelname();
                            ids[i] = mList.get(i).getChannelid();
                            // position ends on the last index whose id matches, and stays 0 when
                            // id is null or matches nothing.
                            if (id != null) {
                                if (id.equals(ids[i])) {
                                    position = i;
                                }
                            }
                            // Clears the cached per-channel preference entry for every channel in
                            // the new list.
                            CMApplication.preferences
                                    .saveString(
                                            "userChannelBean"
                                                    + mList.get(i)
                                                    .getChannelid(),
                                            "");
                            CommunityHeadLineNewsFragment df = new CommunityHeadLineNewsFragment();
                            Bundle args = new Bundle();
                            args.putString("id", mList.get(i).getChannelid());
                            args.putString("name", mList.get(i).getChannelname());
                            // Each fragment receives its channel id, its name and its own tab
                            // position.
                            args.putInt("index", i);
                            df.setArguments(args);

                            mFragments.add(df);
                        }
                        // Normalises id to the channel actually opened; with no prior id it
                        // becomes the first channel's id.
                        id = mList.get(position).getChannelid();

                        // The first load creates and styles the menu adapter, while later loads
                        // only move the selection and refresh it with the new names.
                        if (adapter != null) {
                            hsm_container.setIndex(position);
                            adapter.setIndex(position);
                            hsm_container.notifyDataSetChanged(adapter);
                        } else {
                            adapter = new MenuAdapter();
                            adapter.setIndex(position);
                            hsm_container.setSwiped(false);
                            hsm_container
                                    .setColorList(R.drawable.selector_menu_item_text_im_green);
                            hsm_container
                                    .setCheckedBackground(R.drawable.tab_green_);
                            hsm_container.setAdapter(adapter);
                        }

                        mViewPager.setVisibility(View.VISIBLE);
                        // A new adapter is created over the new fragment list on each load.
                        mViewPager.setAdapter(new MyViewPagerAdapter(mActivity
                                .getSupportFragmentManager(), mFragments));
                        mViewPager
                                .addOnPageChangeListener(new MyPageChangeListener());

                        // Called after setAdapter so the pager has pages to move to when it opens
                        // on the chosen channel.
                        mViewPager.setCurrentItem(position);

                    } else {
                        ll_no.setVisibility(View.VISIBLE);
                    }
                }


            } catch (Exception e) {
                // Any failure while building the UI is only printed, so the views may be left
                // partly updated.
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
     * 适配器
     *
     */
    class MenuAdapter extends HBaseAdapter {

        @Override
        public List<String> getMenuItems() {
            // Wraps the current names array, so a list fetched after a reload reflects the new
            // tabs.
            return Arrays.asList(names);
        }

        @Override
        public List<View> getContentViews() {
            // Always returns an empty list, because the pages are hosted by the ViewPager rather
            // than by the menu.
            List<View> contentViews = new ArrayList<View>();
            return contentViews;
        }

        @Override
        public void onPageChanged(int oldPosition, boolean isInitialChange) {
            // The parameter is used as the newly chosen tab index: it selects the channel id,
            // clears the fragment's shared id and moves the pager to match.
            id = ids[oldPosition];
            CommunityHeadLineNewsFragment.id1 = "";
            mViewPager.setCurrentItem(oldPosition);

        }

        @Override
        public void setIndex(int index) {

        }

    }

    public class UpdateFavorableUI extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 1 triggers a refresh; other codes are ignored.
            if (msg.what == 1) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Serves the fragments built in OnTaskDone by position; the count equals the number of
     * channels left after filtering.
     */
    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments;

        public MyViewPagerAdapter(FragmentManager fm,
                                  ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        public Fragment getItem(int item) {
            return fragments.get(item);

        }

        public int getCount() {
            return fragments.size();
        }
    }

    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            // Keeps the menu highlight and the selected id in step when the user swipes instead of
            // tapping a tab.
            hsm_container.setIndex(position);
            id = mList.get(position).getChannelid();
            CommunityHeadLineNewsFragment.id1 = "";
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases any playing video and clears the global reference so that playback does not
        // continue once the screen is no longer visible.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

}
