/*
 * Shows community service categories as a tab menu over swipeable pages, one page per category
 * fetched from the server. initViews looks up the views and starts LoadData. LoadData's TaskMain
 * stores the category list in partyBuildModels, and OnTaskDone reads that list to build the names
 * and ids arrays, one fragment per category, the MenuAdapter and the pager adapter. The menu and
 * the pager keep each other in step: MenuAdapter.onPageChanged moves the pager, and
 * MyPageChangeListener moves the menu and records the current id. A later reload uses that id to
 * reopen the same category.
 */
package com.renrano.communityuser.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.HBaseAdapter;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.fragment.CommunityPartybuildItemFragment;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.HorizontalScrollMenu;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunityPartybuildActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private CommunityPartybuildActivity mActivity;
    private LinearLayout back_layout;
    private TextView title_name;
    private HorizontalScrollMenu hsm_container;
    private List<PartyBuildModels> partyBuildModels;
    /**
     * Parallel arrays filled in OnTaskDone, where index i is the name and id of category i.
     * MenuAdapter reads names when the menu is built, so they must be filled before setAdapter or
     * notifyDataSetChanged runs.
     */
    String[] names = new String[]{};
    String[] ids = new String[]{};
    /**
     * Id of the selected category. It is null until the first load, which then falls back to index
     * 0. After that it follows page changes, so a reload reselects the same tab.
     */
    private String name, id;
    private LinearLayout ll_net,ll_no;

    private MenuAdapter adapter;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments;


    /**
     * setStatusBarColor exists only from Lollipop, which is why onCreate carries this API
     * requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_partybuild);
        mActivity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setStatusBarColor(getResources().getColor(R.color.red_CC161A));
//get the root view
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        hsm_container = (HorizontalScrollMenu) findViewById(R.id.hsm_container2);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_main);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);

        // The load starts before the listeners are attached, so the back button is wired even
        // while the progress dialog is up.
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("党群服务");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

    private void loadData() {
        // With no network no task runs, and the menu, pager and empty view keep their layout
        // defaults.
        if (AbAppUtil.isNetworkAvailable(mActivity))
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        else showToast("亲，请检查您的网络设置");
    }

    class LoadData implements ThreadWithProgressDialogTask {
        String data, json;

        @Override
        public boolean TaskMain() {
            // The trailing "0" is passed unchanged to the request. The list is left in
            // partyBuildModels for OnTaskDone, and may be null or empty.
            partyBuildModels = CMApplication.cRequest.getPartybuildType(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), "0");
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                hsm_container.setVisibility(View.GONE);
                mFragments = new ArrayList<>();
                // The old pages are dropped and the shared preference and static fragment state
                // are reset, so fragments built by an earlier load leave nothing behind.
                mViewPager.removeAllViews();
                CMApplication.preferences.saveString("idsPartybuild", "");
                CommunityPartybuildItemFragment.nochange = 0;
                if (partyBuildModels != null && partyBuildModels.size() > 0) {
                    hsm_container.setVisibility(View.VISIBLE);
                    ll_no.setVisibility(View.GONE);
                    names = new String[partyBuildModels.size()];
                    ids = new String[partyBuildModels.size()];
                    // Works out which tab to open. For example, if id is "B" and the ids are
                    // ["A","B","C"], checke becomes 1. If id is null or no longer listed, it stays
                    // 0.
                    int checke = 0;
                    for (int i = 0; i < partyBuildModels.size(); i++) {
                        names[i] = partyBuildModels.get(i).getTypeName();
                        ids[i] = partyBuildModels.get(i).getTypeId();
                        if (id != null && id.equals(ids[i])) {
                            checke = i;
                        }
                        // Clears the cached data kept under this category's key, so its page loads
                        // fresh.
                        CMApplication.preferences.saveString("partybuildBean" + partyBuildModels.get(i).getTypeId(), "");
                        CommunityPartybuildItemFragment fragment = new CommunityPartybuildItemFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", partyBuildModels.get(i).getTypeId());
                        bundle.putString("name", partyBuildModels.get(i).getTypeName());
                        bundle.putInt("index", i);
                        fragment.setArguments(bundle);
                        mFragments.add(fragment);
                    }
                    // Stores the resolved id, which matters when the old id was missing and index
                    // 0 was chosen.
                    id = partyBuildModels.get(checke).getTypeId();
                    // A second load reuses the menu adapter and only resets its index and
                    // refreshes. The first load also sets the menu's style and turns off swiping.
                    if (adapter != null) {
                        hsm_container.setIndex(checke);
                        adapter.setIndex(checke);
                        hsm_container.notifyDataSetChanged(adapter);
                    } else {
                        adapter = new MenuAdapter();
                        adapter.setIndex(checke);
                        hsm_container.setSwiped(false);
                        hsm_container.setColorList(R.drawable.selector_menu_item_text_red);
                        hsm_container.setCheckedBackground(R.drawable.tab_red_);
                        hsm_container.setAdapter(adapter);// 填充ScrollView
                    }

                    mViewPager.setVisibility(View.VISIBLE);
                    // A new pager adapter is attached on every load, wrapping the fragment list
                    // just built in the same order as partyBuildModels. That shared order lets a
                    // page position index the model list.
                    mViewPager.setAdapter(new MyViewPagerAdapter(mActivity.getSupportFragmentManager(), mFragments));
                    mViewPager.addOnPageChangeListener(new MyPageChangeListener());
                    mViewPager.setCurrentItem(checke);
                } else
                    ll_no.setVisibility(View.VISIBLE);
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
     * 每项内容Fragment适配器
     */
    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the same list object that OnTaskDone filled. getItem returns those prebuilt
         * instances rather than creating new ones.
         */
        private ArrayList<Fragment> fragments; // 每个Fragment对应一个Page

        public MyViewPagerAdapter(FragmentManager fm,
                                  ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Feeds the tab labels to HorizontalScrollMenu. mIndex records the tab chosen in OnTaskDone.
     */
    class MenuAdapter extends HBaseAdapter {
        int mIndex = 0;

        @Override
        public List<String> getMenuItems() {
            return Arrays.asList(names);
        }

        @Override
        public void setIndex(int index) {
            mIndex = index;
        }

        @Override
        public List<View> getContentViews() {
            // The menu gets no content views, because page content lives in mViewPager instead.
            return new ArrayList<View>();
        }

        @Override
        public void onPageChanged(int previousIndex, boolean isNextIndex) {
            // Resets the fragment's static id1 and moves the pager to the index the menu passes.
            // The pager's listener then updates id and name.
            CommunityPartybuildItemFragment.id1 = "";
            mViewPager.setCurrentItem(previousIndex);
        }
    }

    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Runs both for swipes and for setCurrentItem calls. It updates the menu highlight and
         * records the selected id and name from partyBuildModels at the same position.
         */
        @Override
        public void onPageSelected(int position) {//切换选中页面
            hsm_container.setIndex(position);
            id = partyBuildModels.get(position).getTypeId();
            name = partyBuildModels.get(position).getTypeName();
            CommunityPartybuildItemFragment.id1 = "";
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class UpdateFavorableUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The offline banner is checked again on each resume, separately from the check made
        // before loading.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops any video still playing in the pages and clears the app-wide reference to it when
        // the screen is no longer visible.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

}
