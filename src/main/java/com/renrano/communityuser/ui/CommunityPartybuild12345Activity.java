/*
 * Builds the 街道12345 screen: LoadData fetches the voice types and, in OnTaskDone, creates one item
 * fragment per type, fills the names and ids arrays that MenuAdapter shows, and wires a ViewPager
 * to them. The menu and the pager are kept in step both ways: MenuAdapter.onPageChanged moves the
 * pager, and MyPageChangeListener moves the menu and updates id. The field id carries the selected
 * type across reloads and into the submit screen. Coming back from that screen runs the whole load
 * again, and onStop releases video players.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.renrano.communityuser.fragment.CommunityPartybuild12345ItemFragment;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.HorizontalScrollMenu;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 街道12345：one tab per voice type, each a CommunityPartybuild12345ItemFragment, and the entry to
 * CommunityPartybuild12345SubmitActivity with the current type preselected.
 */
public class CommunityPartybuild12345Activity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the submit screen; onActivityResult reloads on it whatever result code
     * comes back.
     */
    private static final int REQUEST_SUBMIT = 1;
    private CommunityPartybuild12345Activity mActivity;
    private LinearLayout back_layout;
    private TextView title_name, tv_right;
    private HorizontalScrollMenu hsm_container;
    private List<PartyBuildModels> partyBuildModels;
    /**
     * Start empty, so MenuAdapter returns an empty list until the first load fills both arrays
     * with equal lengths.
     */
    String[] names = new String[]{};
    String[] ids = new String[]{};
    /**
     * The type on show; the submit screen opens with it, and a reload keeps it selected.
     */
    private String id;
    private LinearLayout ll_net, ll_no;

    private MenuAdapter adapter;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments;

    /**
     * setStatusBarColor exists only from API 21, which is why onCreate carries this annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_partybuild12345);
        mActivity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Colors the status bar to match the red tabs.
        getWindow().setStatusBarColor(getResources().getColor(R.color.red_CC161A));
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        tv_right = (TextView) findViewById(R.id.tv_right);
        hsm_container = (HorizontalScrollMenu) findViewById(R.id.hsm_container);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_main);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);

        // Loading starts before the click handlers are set; the dialog-driven task reports back
        // later through OnTaskDone.
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("街道12345");
        tv_right.setText("意见反馈");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.tv_right:
                Intent intent = new Intent(mActivity, CommunityPartybuild12345SubmitActivity.class);
                intent.putExtra("id", id);
                startActivityForResult(intent, REQUEST_SUBMIT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the submit screen the lists are built again, so a new item shows.
        if (requestCode == REQUEST_SUBMIT) {
            loadData();
        }
    }

    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity))
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        else showToast("亲，请检查您的网络设置");
    }

    class LoadData implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            // Runs as TaskMain; a null or empty result is handled in OnTaskDone by showing ll_no.
            partyBuildModels = CMApplication.cRequest.getPartybuildVoiceType(CMApplication.preferences.getString("token"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // The menu is hidden first and shown again only when types arrive, so an empty
                // reply leaves no stale tabs.
                hsm_container.setVisibility(View.GONE);
                mFragments = new ArrayList<>();
                mViewPager.removeAllViews();
                // The fragments' cached pages are cleared, so each tab loads afresh.
                CMApplication.preferences.saveString("idsPartybuild12345", "");
                // These static resets run before the null check, so even an empty reply clears the
                // fragments' shared state.
                CommunityPartybuild12345ItemFragment.nochange = 0;
                CommunityPartybuild12345ItemFragment.id1 = "";
                if (partyBuildModels != null && partyBuildModels.size() > 0) {
                    hsm_container.setVisibility(View.VISIBLE);
                    ll_no.setVisibility(View.GONE);
                    names = new String[partyBuildModels.size()];
                    ids = new String[partyBuildModels.size()];
                    // Index to select: the position of the previous id, or 0. Example: ids
                    // "3","5","8" with id "5" gives 1; with id "9" it stays 0 and id becomes "3".
                    int checke = 0;
                    for (int i = 0; i < partyBuildModels.size(); i++) {
                        names[i] = partyBuildModels.get(i).getTypeName();
                        ids[i] = partyBuildModels.get(i).getTypeId();
                        if (id != null && id.equals(ids[i])) {
                            checke = i;
                        }
                        // Clears the per-type saved entry keyed by "partybuild12345Bean" plus the
                        // type id, so each fragment starts without old data.
                        CMApplication.preferences.saveString("partybuild12345Bean" + partyBuildModels.get(i).getTypeId(), "");
                        CommunityPartybuild12345ItemFragment fragment = new CommunityPartybuild12345ItemFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", partyBuildModels.get(i).getTypeId());
                        bundle.putString("name", partyBuildModels.get(i).getTypeName());
                        // Each fragment gets its type id, its name and its tab position as
                        // arguments.
                        bundle.putInt("index", i);
                        fragment.setArguments(bundle);
                        mFragments.add(fragment);
                    }
                    // Rewritten even when no match was found, so id always names a type that is
                    // actually on show.
                    id = partyBuildModels.get(checke).getTypeId();
                    // The menu adapter is built and styled once. Later reloads reuse it and only
                    // move the index and refresh the names.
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
                        hsm_container.setAdapter(adapter);
                    }
                    mViewPager.setVisibility(View.VISIBLE);
                    // A fresh pager adapter holds the fresh fragment list; the old fragments are
                    // not reused.
                    mViewPager.setAdapter(new MyViewPagerAdapter(mActivity.getSupportFragmentManager(), mFragments));
                    // Cleared before adding, so reloads do not stack one listener per load.
                    mViewPager.clearOnPageChangeListeners();
                    mViewPager.addOnPageChangeListener(new MyPageChangeListener());
                    // Opens on the type kept from before the reload, or on the first type.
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

    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Fragment> fragments;

        public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Hands out the fragments built in OnTaskDone; the count follows the same list, so the
            // pager and the menu agree on the number of tabs.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    class MenuAdapter extends HBaseAdapter {
        int mIndex = 0;

        @Override
        public List<String> getMenuItems() {
            // Reads the field names when called, so it reflects whichever array the last load
            // assigned.
            return Arrays.asList(names);
        }

        @Override
        public void setIndex(int index) {
            mIndex = index;
        }

        @Override
        public List<View> getContentViews() {
            // Empty because the pages live in the ViewPager, not in the menu.
            return new ArrayList<View>();
        }

        @Override
        public void onPageChanged(int previousIndex, boolean isNextIndex) {
            CommunityPartybuild12345ItemFragment.id1 = "";
            // Moves the pager to the index the menu passes. The pager's listener then updates id
            // and the menu in turn.
            mViewPager.setCurrentItem(previousIndex);
        }
    }

    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Guards against a position past the current list, for example after a reload returned
            // fewer types.
            if (partyBuildModels == null || position >= partyBuildModels.size()) {
                return;
            }
            hsm_container.setIndex(position);
            id = partyBuildModels.get(position).getTypeId();
            CommunityPartybuild12345ItemFragment.id1 = "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases every player of that video library and clears the app-wide playing reference,
        // so no video keeps playing once this screen is hidden.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }
}
