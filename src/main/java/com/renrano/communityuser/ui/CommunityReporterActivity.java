/*
 * Shows the related active reporters as one page per unit, with a horizontal tab menu across the
 * top and a ViewPager of CommunityReporterItemFragment pages below. Each onResume refetches the
 * unit list through loaddata. Its OnTaskDone rebuilds the fragments, the names and ids arrays the
 * menu reads, and a fresh pager adapter. The selected unit's id is kept in a field and matched on
 * each rebuild, so the same tab stays selected across reloads. Menu taps move the pager through
 * MenuAdapter, and page swipes move the menu highlight through MyPageChangeListener.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.HBaseAdapter;
import com.renrano.communityuser.bean.ReporterModels;
import com.renrano.communityuser.fragment.CommunityReporterItemFragment;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.HorizontalScrollMenu;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 找记者
 */
public class CommunityReporterActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private LinearLayout back_layout;
	private TextView title_name;
	private LinearLayout ll_no;
	private LinearLayout ll_net;
	private CommunityReporterActivity mActivity;
	private String json;
	private ReporterModels reporterModels;
	private List<ReporterModels> mList = new ArrayList<>();
	private ArrayList<Fragment> mFragments;
	private MenuAdapter adapter;
	private HorizontalScrollMenu hsm_container;
	private ViewPager mViewPager;
	/**
	 * These two arrays run parallel to each other and to mList: names[j] is the tab label and
	 * ids[j] the unit id of page j. They start empty and are replaced, not resized, on each load,
	 * and MenuAdapter reads names at call time.
	 */
	String[] names = {};
	String[] ids = {};
	/**
	 * Unit id of the selected page, set by onPageSelected and after each rebuild. It is null until
	 * the first load finishes, which makes that load open page 0.
	 */
	private String id;
	private String name;
	int index = -1;

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_reporter);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		hsm_container = (HorizontalScrollMenu) findViewById(R.id.hsm_container);
		ll_no = (LinearLayout)findViewById(R.id.ll_no);
		mViewPager = (ViewPager) findViewById (R.id.viewpager_main);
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
		title_name.setText("找记者");
	}

	@Override
	public void onClick(View v) {
		// This local id shadows the field that holds the selected unit id.
		int id = v.getId();
		if (id == R.id.back_layout) {
			finish();
		}
	}

	private void loadingData(){
		if(AbAppUtil.isNetworkAvailable(this)){
			// loaddata supplies the fetch in TaskMain and the UI rebuild in OnTaskDone; the text
			// is the progress message.
			new ThreadWithProgressDialog().Run(mActivity, new loaddata(), "亲，正在努力加载...");
		}else{
			showToast("亲，请检查您的网络设置");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		}else {
			ll_net.setVisibility(View.GONE);
		}
		// Runs on every resume, not only the first, so coming back to the screen refetches the
		// units and rebuilds all pages. ll_net is only a banner and does not stop this call;
		// loadingData makes its own network check and shows a toast instead when offline.
		loadingData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		parent.getId();

	}

	class loaddata implements ThreadWithProgressDialogTask{

		@Override
		public boolean TaskMain() {
			// The response is kept in the field for OnTaskDone, and true is returned whatever came
			// back, so a null or empty result is handled only in OnTaskDone.
			reporterModels = CMApplication.cRequest.postGetRelatedActiveReporterList();
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				LoadDialog.dismiss(mActivity);
				// A new list on each load; the old pager adapter holds its own list, which is
				// dropped when a new adapter is set below.
				mFragments = new ArrayList<> ();
				mViewPager.removeAllViews();
				// Clears shared preference keys to empty strings before the pages are made: this
				// overall key here, and one key per unit, "reporterModels" plus the unit id,
				// inside the loop.
				CMApplication.preferences.saveString("idsReporterModels", "");
				if(reporterModels!=null&&reporterModels.getUnitList().size()!=0) {
					mList=reporterModels.getUnitList();
					hsm_container.setVisibility(View.VISIBLE);
					names = new String[mList.size()];
					ids = new String[mList.size()];
					// Falls back to 0 when id is null or matches no unit. Example: ids
					// ["7","9","12"] with id "9" gives 1, and if "9" is gone after a reload the
					// result is 0. With duplicate ids the last match wins, because the loop keeps
					// overwriting.
					int postion = 0;

					for (int j = 0; j < mList.size(); j++) {
						names[j] = mList.get(j).getUnit();
						ids[j] = mList.get(j).getUnitId();
						if (id!=null&&id.equals(ids[j])) {
							postion = j;
						}
						CMApplication.preferences.saveString("reporterModels"+mList.get(j).getUnitId(),"");
						// 设置Fragment
						CommunityReporterItemFragment fg = new CommunityReporterItemFragment();
						Bundle bundle = new Bundle();
						bundle.putString("id", mList.get(j).getUnitId());
						bundle.putString("name", mList.get(j).getUnit());
						bundle.putInt("index",j);
						fg.setArguments(bundle);
						mFragments.add(fg);
					}

					// Resets id to the unit actually shown, so the id of a unit that has vanished
					// is replaced by the first unit's id.
					id=mList.get(postion).getUnitId();

					// The menu is configured with its colours only once. Later loads reuse the
					// adapter, set its index and ask the menu to redraw, which picks up the new
					// names array.
					if (adapter != null) {
						hsm_container.setIndex(postion);
						adapter.setIndex(postion);
						hsm_container.notifyDataSetChanged(adapter);
					} else {
						adapter = new MenuAdapter();
						adapter.setIndex(postion);
						hsm_container.setSwiped(false);
						hsm_container.setColorList(R.drawable.selector_menu_item_text_red);
						hsm_container.setCheckedBackground(R.drawable.tab_red_);
						hsm_container.setAdapter(adapter);
					}
					mViewPager.setVisibility(View.VISIBLE);
					mViewPager.setAdapter(new MyViewPagerAdapter(mActivity.getSupportFragmentManager(),
							mFragments));
					mViewPager.addOnPageChangeListener(new MyPageChangeListener());
					// Fragment j was built with index j, so pager pages, ids and mList all share
					// the same positions.
					mViewPager.setCurrentItem(postion);
				}else{
					// Shown when the response or its unit list is empty; the menu and pager keep
					// whatever visibility they had.
					ll_no.setVisibility(View.VISIBLE);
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

	class MenuAdapter extends HBaseAdapter {
		int mIndex = 0;

		@Override
		public List<String> getMenuItems() {
			// Reads the names field on each call, so after a reload it returns the new labels
			// without needing a new adapter.
			return Arrays.asList(names);
		}

		@Override
		public void setIndex(int index) {
			mIndex = index;
		}

		@Override
		public List<View> getContentViews() {
			// No content views here: the pages come from the ViewPager, and onPageChanged forwards
			// menu taps to it.
			return new ArrayList<>();
		}

		@Override
		public void onPageChanged(int position, boolean setDefault) {
			mViewPager.setCurrentItem(position);
		}
	}

	private class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> fragments;

		public MyViewPagerAdapter(FragmentManager fm,
								  ArrayList<Fragment> fragments) {
			super (fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get (arg0);
		}

		@Override
		public int getCount() {
			return fragments.size ();
		}
	}

	// ViewPager的监听器
	// 当ViewPager中页面的状态发生改变时调用
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener{
		// 这个方法会在屏幕滚动过程中不断被调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		// 当一个新的页卡被选中时调用
		@Override
		public void onPageSelected(int arg0) {
			// Keeps the menu highlight, id and name in step with the swiped page; mList uses the
			// same positions as the fragments.
			hsm_container.setIndex(arg0);
			id = mList.get(arg0).getUnitId();
			name = mList.get(arg0).getUnit();
		}

		// 当滑动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	public class UpdateFavorableUI extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int i = msg.what;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops any playing video and clears the app-wide VideoPlaying reference when the screen
		// leaves view.
		JCVideoPlayer.releaseAllVideos();
		CMApplication.purseApp.VideoPlaying = null;
	}

}
