/*
 * Shows the yellow-page categories fetched from the server as a horizontal tab menu above a
 * ViewPager, with one CommunityYellowPageItemFragment per category. When the network is available,
 * initViews starts loadingData, which runs loaddata: TaskMain fetches the list with the stored
 * token, and OnTaskDone on the UI thread fills the names and ids arrays, builds the fragments and
 * wires up the menu and the pager. The IME search action on the keyword field rebuilds the same
 * fragments with the typed keyword and keeps the previously selected category. The menu and the
 * pager follow each other: MenuAdapter.onPageChanged moves the pager, and MyPageChangeListener
 * moves the menu index and records the selected id and name. Before each rebuild, the cached
 * "idsYellowPage" and "yellowPageBean"+typeId preferences are cleared and the fragment's static
 * nochange is reset to 0.
 */
package com.renrano.communityuser.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.HBaseAdapter;
import com.renrano.communityuser.bean.YellowPageModels;
import com.renrano.communityuser.fragment.CommunityYellowPageItemFragment;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.HorizontalScrollMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 社区黄页
 */
public class CommunityYellowPageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private TextView title_name;
    private LinearLayout ll_net,back_layout;
 	/**
 	 * Category list from the server. TaskMain replaces it on the worker thread; the UI thread
 	 * reads it afterwards, and the page listener uses it to map a page position to its category.
 	 */
 	private List<YellowPageModels> mYellowPageModelsList = new ArrayList<YellowPageModels>();
    /**
     * Static handle set in onCreate; the search handler and loaddata use it as the Context and as
     * the source of the support FragmentManager.
     */
    public static CommunityYellowPageActivity mActivity = null;
    private LinearLayout ll_no;
    /**
     * Tab titles, index-aligned with ids; OnTaskDone replaces both with arrays sized to the
     * category list, and MenuAdapter.getMenuItems reads this one.
     */
    String names [] = {};//多个文字
    String ids []={};//多个分类id
    private TextView et_keyword;
    /**
     * 搜索关键字
     */
    public static String keyword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_yellowpage);
        // Must be set before initViews, because loadingData hands mActivity to
        // ThreadWithProgressDialog.
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        hsm_container = (HorizontalScrollMenu) findViewById(R.id.hsm_container);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        et_keyword = (TextView) findViewById(R.id.et_keyword);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_main);
        // The menu and the pager stay hidden until OnTaskDone has data to show; offline, only the
        // no-network layout appears. initEvents runs in both cases, so back and search stay wired.
        if (AbAppUtil.isNetworkAvailable(this)) {
            hsm_container.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            loadingData();
        } else {
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
        
        initEvents();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true; any other action returns
                // false, so the field handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 先隐藏键盘
                    ((InputMethodManager) et_keyword.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            CommunityYellowPageActivity.mActivity
                                    .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // 按关键字重新生成各分类页面
                    if (et_keyword.getText() != null) {
                        keyword = et_keyword.getText().toString();

                        // A fresh fragment list and an emptied pager, so the adapter set below
                        // starts from nothing.
                        mFragments = new ArrayList<Fragment>();
                        mViewPager.removeAllViews();
                        // Clears the cached category data so each rebuilt fragment works from the
                        // new keyword.
                        CMApplication.preferences.saveString("idsYellowPage","");
                        CommunityYellowPageItemFragment.nochange = 0;
                        if (mYellowPageModelsList != null&& mYellowPageModelsList.size() > 0) {
                            for (int n = 0; n < mYellowPageModelsList.size(); n++) {
                                // Writes into the arrays sized by OnTaskDone, in the same order as
                                // the list.
                                names [n] = mYellowPageModelsList.get(n).getTypeName();
                                ids [n] = mYellowPageModelsList.get(n).getTypeId();
                                // Finds the position of the category that was selected before, so
                                // it stays selected after the search; e.g. id "B" with ids {A,B,C}
                                // gives index 1.
                                if(id!=null&&id.equals(ids [n])){
                                    index=n;
                                }
                                // Per-category cache key, blanked for every category before its
                                // fragment is created.
                                CMApplication.preferences.saveString("yellowPageBean"+mYellowPageModelsList.get(n).getTypeId(),"");
                                CommunityYellowPageItemFragment fragment = new CommunityYellowPageItemFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("id", mYellowPageModelsList.get(n).getTypeId());
                                bundle.putString("name", mYellowPageModelsList.get(n).getTypeName());
                                bundle.putString("keyword", et_keyword.getText()!=null?et_keyword.getText().toString():"");
                                bundle.putInt("index",n);
                                fragment.setArguments(bundle);
                                mFragments.add(fragment);
                            }

                            // Sets id again from the chosen position, so later rebuilds find the
                            // same category.
                            id = mYellowPageModelsList.get(index).getTypeId();
                            // The menu adapter is created and styled only once; later rebuilds
                            // only move its index and notify the menu.
                            if(adapter!=null) {
                                hsm_container.setIndex(index);
                                adapter.setIndex(index);
                                hsm_container.notifyDataSetChanged(adapter);
                            }else {
                                adapter = new MenuAdapter();
                                adapter.setIndex(index);
                                hsm_container.setSwiped(false);
                                hsm_container.setColorList(R.drawable.selector_menu_item_text);//设置菜单颜色
                                hsm_container.setCheckedBackground(R.drawable.tab_green_);
                                hsm_container.setAdapter(adapter);
                            }
                            mViewPager.setVisibility(View.VISIBLE);
                            // A new pager adapter over the new fragment list, then the pager jumps
                            // to the kept position.
                            mViewPager.setAdapter(new MyViewPagerAdapter(mActivity.getSupportFragmentManager(), mFragments));
                            mViewPager.addOnPageChangeListener(new MyPageChangeListener());
                            mViewPager.setCurrentItem(index);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("周边服务");
    }

    private HorizontalScrollMenu hsm_container;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments;
    private MenuAdapter adapter;

    private String id;
    private String name;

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
     * Supplies the tab titles from names to HorizontalScrollMenu; it returns no content views,
     * because the pages live in the ViewPager.
     */
    class MenuAdapter extends HBaseAdapter {
        @Override
        public List<String> getMenuItems() {
            return Arrays.asList(names);
        }

        @Override
        public void setIndex(int index) {
            // Stores the index in the activity's mIndex field, not in index.
            mIndex=index;
        }

        @Override
        public List<View> getContentViews() {
            return new ArrayList<View>();
        }

        @Override
        public void onPageChanged(int position, boolean isTabMenu) {
            // Clears the fragment's static id1 before switching, then moves the pager to the
            // tapped tab.
            CommunityYellowPageItemFragment.id1="";
            mViewPager.setCurrentItem(position);
        }
    }
    /**
     * Position kept across keyword searches; a search sets it from id.
     */
    int index = -1;
    @Override
    protected void onPause() {
        super.onPause();
    }
    int mIndex = 0;

    
      /**
       * Runs loaddata behind the progress dialog; when offline, it only shows a toast.
       */
      private void loadingData() {
        if(AbAppUtil.isNetworkAvailable(this)) {
            // 使用自定义等待对话框
            new ThreadWithProgressDialog().Run(mActivity,
                    new loaddata(),"亲，正在努力加载...");
        }else {
            showToast("亲，请检查您的网络设置");
        }
    }
    class loaddata implements ThreadWithProgressDialogTask{

        /**
         * 子线程执行的任务
         */
        @Override
        public boolean TaskMain() {
          // Runs off the UI thread with the token from preferences; OnTaskDone handles a null or
          // empty result.
          mYellowPageModelsList = CMApplication.cRequest.getYellowpage(CMApplication.preferences.getString("token"));
            return true;
        }

        /**
         * UI线程执行的任务
         */
        @Override
        public boolean OnTaskDone() {
            // Any exception while building is printed and swallowed; the task still returns true.
            try{
                LoadDialog.dismiss(mActivity);
                mFragments = new ArrayList<Fragment>();
                mViewPager.removeAllViews();
                CMApplication.preferences.saveString("idsYellowPage","");
                CommunityYellowPageItemFragment.nochange = 0;
                // A null or empty list shows the ll_no layout and leaves the menu and the pager
                // hidden.
                if (mYellowPageModelsList != null&& mYellowPageModelsList.size() != 0) {
                    mViewPager.setVisibility(View.VISIBLE);
                    hsm_container.setVisibility(View.VISIBLE);
                    // Arrays sized exactly to the list, so the loop below fills every slot.
                    names = new String[mYellowPageModelsList.size()];
                    ids = new String[mYellowPageModelsList.size()];
                    // Defaults to the first tab; it changes only if a stored id matches. On a
                    // first load id is null, so m stays 0.
                    int m  = 0 ;
                    for (int n = 0; n < mYellowPageModelsList.size(); n++) {
                        names [n] = mYellowPageModelsList.get(n).getTypeName();
                          ids [n] = mYellowPageModelsList.get(n).getTypeId();
                        if(id!=null&&id.equals(ids [n])){
                            m=n;
                        }
                        CMApplication.preferences.saveString("yellowPageBean"+mYellowPageModelsList.get(n).getTypeId(),"");
                        CommunityYellowPageItemFragment fragment = new CommunityYellowPageItemFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", mYellowPageModelsList.get(n).getTypeId());
                        bundle.putString("name", mYellowPageModelsList.get(n).getTypeName());
                        // The keyword field's text at load time goes to each fragment as its
                        // "keyword" argument.
                        bundle.putString("keyword", et_keyword.getText()!=null?et_keyword.getText().toString():"");
                        bundle.putInt("index",n);
                        fragment.setArguments(bundle);
                        mFragments.add(fragment);
                    }
                     // Records the selected category id, so the next rebuild can find its
                     // position.
                     id= mYellowPageModelsList.get(m).getTypeId();
                    if(adapter!=null) {
                        hsm_container.setIndex(m);
                        adapter.setIndex(m);
                        hsm_container.notifyDataSetChanged(adapter);
                    }else {
                        adapter = new MenuAdapter();
                        adapter.setIndex(m);
                        hsm_container.setSwiped(false);
                        hsm_container.setColorList(R.drawable.selector_menu_item_text);//设置菜单颜色
                        hsm_container.setCheckedBackground(R.drawable.tab_green_);
                        hsm_container.setAdapter(adapter);
                    }
                    mViewPager.setVisibility(View.VISIBLE);
                    mViewPager.setAdapter(new MyViewPagerAdapter(mActivity.getSupportFragmentManager(), mFragments));
                      mViewPager.addOnPageChangeListener(new MyPageChangeListener());
                      mViewPager.setCurrentItem(m);
                }else{
                    ll_no.setVisibility(View.VISIBLE);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

  @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Serves the prebuilt fragment instances by position; its count is the size of the list.
     */
    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments;

        public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
     * 头标滑动监听
     */
    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        /**
         * Keeps the tab menu in step with swipes and records the current category id and name by
         * position in mYellowPageModelsList.
         */
        @Override
        public void onPageSelected(int position) {
            hsm_container.setIndex(position);
            id = mYellowPageModelsList.get(position).getTypeId();
            name = mYellowPageModelsList.get(position).getTypeName();
            CommunityYellowPageItemFragment.id1="";
        }
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		parent.getId();

	}
    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the no-network banner follows the current
        // state of inspectNet.
        super.onResume();
    	// 监测网络
    	if (!inspectNet()) {
    		ll_net.setVisibility(View.VISIBLE);
    	} else {

    		ll_net.setVisibility(View.GONE);

    	}

    }

}
