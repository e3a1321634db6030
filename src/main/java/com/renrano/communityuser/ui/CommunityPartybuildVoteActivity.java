/*
 * Fetches the party-vote categories and shows one fragment per category in a ViewPager, with a
 * horizontal tab menu kept in step with it. onCreate calls initViews, which binds the views and
 * starts loadData, then initEvents and initActions set up the back button and the title. Through
 * ThreadWithProgressDialog, the LoadData task fills partyBuildModels in TaskMain, and OnTaskDone
 * turns that list into the names/ids arrays, the fragments and both adapters. A tap on the menu
 * moves the pager through MenuAdapter.onPageChanged. A swipe moves the menu highlight and updates
 * id and name through MyPageChangeListener.
 */
package com.renrano.communityuser.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.HBaseAdapter;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.fragment.CommunityPartybuildVoteItemFragment;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.HorizontalScrollMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunityPartybuildVoteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private CommunityPartybuildVoteActivity mActivity;
	/** 返回 */
	private LinearLayout back_layout;
	/** 菜单 */
	private HorizontalScrollMenu hsm_container;
	private MenuAdapter adapter;
	/** Header */
	private TextView title_name;
	/** 网络 */
	private LinearLayout ll_net;
	/**
	 * Parallel arrays indexed by category position; they start empty so getMenuItems returns an
	 * empty list before data arrives.
	 */
	String[] names = {};
	String[] ids = {};
	int index = -1;
	private ArrayList<Fragment> mFragments;
	private ViewPager mViewPager;
	private List<PartyBuildModels> partyBuildModels;
	/**
	 * id holds the selected category's type id; OnTaskDone matches it to choose the starting page,
	 * and onPageSelected updates it.
	 */
	private String id, name;
	private LinearLayout ll_no;
	
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_partybuildvote);
		mActivity = CommunityPartybuildVoteActivity.this;

		initViews();
	}

	@Override
	protected void initViews() {
		/** 初始化网络 */
		ll_net = (LinearLayout) findViewById(R.id.ll_net);

		/** 返回 */
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		/** Header */
		title_name = (TextView) findViewById(R.id.title_name);
		/** 菜单 */
		hsm_container = (HorizontalScrollMenu) findViewById(R.id.hsm_container);
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_main);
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
		title_name.setText("党群投票");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/** 返回 */
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	/** 获取投票分类 */
	private void loadData() {
		// With no network the task never runs, so the pager and menu stay empty and only a toast
		// is shown.
		if (AbAppUtil.isNetworkAvailable(mActivity)) {
			new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
		} else {
			showToast("亲，请检查您的网络设置");
		}
	}

	class LoadData implements ThreadWithProgressDialogTask {
		String json;
		String data;

		@Override
		public boolean TaskMain() {
			// Token and communityId come from preferences; the result may be null, which
			// OnTaskDone checks before use.
			partyBuildModels = CMApplication.cRequest.getPartybuildType(CMApplication.preferences.getString("token"),
					CMApplication.preferences.getString("communityId"), "1");
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				// A new list on each load, so fragments from an earlier load are not mixed into
				// the new adapter.
				mFragments = new ArrayList<>();
				mViewPager.removeAllViews();
				// Fragment需要的数据
				CommunityPartybuildVoteItemFragment.change = 0;
				CMApplication.preferences.saveString("idsPartybuildvote", "");
				if (partyBuildModels != null && partyBuildModels.size() > 0) {
					hsm_container.setVisibility(View.VISIBLE);
					names = new String[partyBuildModels.size()];
					ids = new String[partyBuildModels.size()];
					int which = 0;
					for (int i = 0; i < partyBuildModels.size(); i++) {
						names[i] = partyBuildModels.get(i).getTypeName();
						ids[i] = partyBuildModels.get(i).getTypeId();
						// Picks the starting page: if id equals ids[2], which becomes 2 and the
						// pager opens on the third tab; with no match it stays 0.
						if (id != null && id.equals(ids[i])) {
							which = i;
						}
						// Clears the stored entry keyed by "partybuildvoteBean" plus the type id,
						// one per category.
						CMApplication.preferences.saveString("partybuildvoteBean" + partyBuildModels.get(i).getTypeId(), "");
						// 储存bundle
						CommunityPartybuildVoteItemFragment myFragment = new CommunityPartybuildVoteItemFragment();
						Bundle ourBundle = new Bundle();
						ourBundle.putString("id", partyBuildModels.get(i).getTypeId());
						ourBundle.putString("name", partyBuildModels.get(i).getTypeName());
						// Each fragment receives its category id, name and position through its
						// arguments bundle.
						ourBundle.putInt("index", i);
						myFragment.setArguments(ourBundle);
						mFragments.add(myFragment);
					}
					id = partyBuildModels.get(0).getTypeId();
					// The first load creates and styles the menu adapter; later loads only move
					// the selection and refresh the menu.
					if (adapter != null) {
						hsm_container.setIndex(which);
						adapter.setIndex(which);
						hsm_container.notifyDataSetChanged(adapter);
					} else {
						adapter = new MenuAdapter();
						adapter.setIndex(which);
						hsm_container.setSwiped(false);
						hsm_container.setColorList(R.drawable.selector_menu_item_text_red);
						hsm_container.setCheckedBackground(R.drawable.tab_red_);
						hsm_container.setAdapter(adapter);
					}
					mViewPager.setVisibility(View.VISIBLE);
					// The pager adapter wraps the list built above, so page positions match the
					// partyBuildModels positions used by onPageSelected.
					mViewPager.setAdapter(new MyViewPagerAdapter(mActivity.getSupportFragmentManager(), mFragments));
					mViewPager.addOnPageChangeListener(new MyPageChangeListener());
					// When which differs from the current page, this fires onPageSelected, which
					// moves the menu highlight to match.
					mViewPager.setCurrentItem(which);
				} else {
					// A null or empty result hides the menu and shows the ll_no view instead of
					// the pager.
					hsm_container.setVisibility(View.GONE);
					ll_no.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// Any exception is only printed, so the screen can be left partly built.
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the network banner reflects the connection each time the
		// screen returns to view.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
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
			// Returns the prebuilt fragment; getCount bounds position to the list size.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the menu highlight on the swiped page and records that page's category as the
			// current selection.
			hsm_container.setIndex(position);
			id = partyBuildModels.get(position).getTypeId();
			name = partyBuildModels.get(position).getTypeName();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	class MenuAdapter extends HBaseAdapter {
		int mIndex = 0;

		@Override
		public List<String> getMenuItems() {
			// A fixed-size list view over whatever names array is current when the menu asks.
			return Arrays.asList(names);
		}

		@Override
		public void setIndex(int index) {
			mIndex = index;
		}

		@Override
		public List<View> getContentViews() {
			List<View> views = new ArrayList<View>();
			return views;
		}

		@Override
		public void onPageChanged(int page, boolean manually) {
			// A menu selection drives the pager, whose listener then updates id, name and the menu
			// index.
			mViewPager.setCurrentItem(page);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		parent.getId();
	}
}
