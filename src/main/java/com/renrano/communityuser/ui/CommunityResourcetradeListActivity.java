/*
 * Lists resource trade types as tabs over a ViewPager of CommunityResourcetradeItemFragment pages,
 * with an add button that opens CommunityResourcetradeAddActivity for the selected type. The type
 * list is fetched once, from initViews, by LoadData. Its OnTaskDone parses the JSON, builds one
 * fragment per type, and sets up the menu and the pager. The selected type's id and name live in
 * static fields, so they outlast this activity instance, and a later visit reopens the same type
 * if it is still listed. Menu taps and page swipes both update those fields and keep the tabs and
 * pages in step.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.HBaseAdapter;
import com.renrano.communityuser.bean.ResourcetradeBean;
import com.renrano.communityuser.fragment.CommunityResourcetradeItemFragment;
import com.renrano.communityuser.parser.CommRequest;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.HorizontalScrollMenu;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 资源交易列表
 */
public class CommunityResourcetradeListActivity extends BaseAppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**选中的id**/
	public static String id;
	/**
	 * Static, like id above, so both survive this activity instance and are shared by every
	 * instance. They are set by tab taps, page swipes and each rebuild.
	 */
	public static String name;
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	private LinearLayout back_layout;
	private TextView title_name;
	private LinearLayout ll_no;
	private LinearLayout ll_net;
	private ImageView iv_add;
	private CommunityResourcetradeListActivity mActivity;
	private List<ResourcetradeBean> resourcetradeBeanList;
	private ArrayList<Fragment> mFragments;
	private MenuAdapter adapter;
	private HorizontalScrollMenu hsm_container;
	private ViewPager mViewPager;
	public static int change=0;
	/**
	 * names[j] and ids[j] hold the label and type id of page j. Both are replaced on each load and
	 * read by MenuAdapter.
	 */
	String[] names={};
	String[] ids={};
	/**
	 * Gates both halves of LoadData; it starts at 0 and nothing in this class changes it.
	 */
	private int state =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resourcetrade_list);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_main);
		iv_add=(ImageView)findViewById(R.id.iv_add);
		ll_no=(LinearLayout)findViewById(R.id.ll_no);
		hsm_container = (HorizontalScrollMenu) findViewById (R.id.hsm_container);
		// The type list is fetched only here, once per creation; onResume does not reload it.
		loadData();
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("跳蚤市场");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout: {
				finish();
				break;
			}
			case R.id.iv_add:{
				Intent intent=new Intent(mActivity,CommunityResourcetradeAddActivity.class);
				// Forwards this screen's own type extra unchanged, together with the selected type
				// id, which is still null if nothing has loaded yet on a first visit.
				intent.putExtra("type",getIntent().getStringExtra("type"));
				intent.putExtra("id",id);
				startActivity(intent);
				break;
			}
			default:
				break;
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
		// Reset on every return to this screen; OnTaskDone also resets it when it rebuilds.
		CommunityResourcetradeItemFragment.nochange=0;
	}

	private void loadData() {
		if (AbAppUtil.isNetworkAvailable(mActivity)) {
			new ThreadWithProgressDialog().Run(mActivity, new LoadData(),"亲，正在努力加载...");
		}else {
			showToast("亲，请检查您的网络设置");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		parent.getId();
	}

	class LoadData implements ThreadWithProgressDialogTask {
		String json;
		String data;
		@Override
		public boolean TaskMain() {
			if(state ==0){
				// The response stays as raw JSON in the json field; all parsing happens in
				// OnTaskDone.
				json=CMApplication.cRequest.getResourcetradeType(CMApplication.preferences.getString("token"),
						CMApplication.preferences.getString("communityId"));
			}
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				if(state ==0){
					mFragments = new ArrayList<> ();
					mViewPager.removeAllViews();
					// Empties shared preference keys before the pages are built: this overall key
					// here, and in the loop one key per type, "resourcetradeBean" plus the type
					// id.
					CMApplication.preferences.saveString("idsResourcetrade", "");
					CommunityResourcetradeItemFragment.nochange=0;
					// A null or empty response skips everything below, so no tabs, pages or empty
					// view are shown.
					if(json!=null&&!json.equals("")){
						new JSONObject(json).optString("message");
						// The code is read before the list is parsed so that the empty branch can
						// react to "403".
						String codeValue = new JSONObject(json).optString("code");
						mViewPager.setVisibility(View.VISIBLE);
						// Gson turns the part that CommRequest.getJsonData returns into the list
						// of types.
						resourcetradeBeanList=new Gson().fromJson(CommRequest.getJsonData(json),
								new TypeToken<List<ResourcetradeBean>>(){}.getType());
						if(resourcetradeBeanList!=null&&resourcetradeBeanList.size()>0){
							hsm_container.setVisibility(View.VISIBLE);
						    names=new String[resourcetradeBeanList.size()];
							ids =new String[resourcetradeBeanList.size()];
							// Stays 0 unless the static id matches a type. Example: ids ["3","5"]
							// with id "5" gives 1, while a null or unknown id gives 0. With
							// duplicate ids the last match wins.
							int postion = 0;
							for(int j=0;j<resourcetradeBeanList.size();j++){
								names[j]=resourcetradeBeanList.get(j).getResourceTradeTypeName();
								ids[j]=resourcetradeBeanList.get(j).getResourceTradeTypeId();
								if (id!=null&&id.equals(ids[j])) {
									postion = j;
								}
								CMApplication.preferences.saveString("resourcetradeBean"+resourcetradeBeanList.get(j).getResourceTradeTypeId(),
										"");
								// 设置Fragment
								CommunityResourcetradeItemFragment fg = new CommunityResourcetradeItemFragment();
								Bundle bundle = new Bundle();
								bundle.putString("id", resourcetradeBeanList.get(j).getResourceTradeTypeId());
								bundle.putString("name", resourcetradeBeanList.get(j).getResourceTradeTypeName());
								// The page type flips this screen's extra: "0" becomes "1", and
								// any other value, null included, becomes "0".
								bundle.putString("type","0".equals(getIntent().getStringExtra("type"))?"1":"0");
								bundle.putInt("index",j);
								fg.setArguments(bundle);
								mFragments.add(fg);
							}
							// Sets the static id to the type actually shown, so a stale id from an
							// earlier visit is replaced.
							id=resourcetradeBeanList.get(postion).getResourceTradeTypeId();
							// adapter is null on the first build of each instance, so that build
							// creates it. A later build would reuse it, set its index and redraw
							// the menu with the new names.
							if (adapter != null) {
								hsm_container.setIndex(postion);
								adapter.setIndex(postion);
								hsm_container.notifyDataSetChanged(adapter);
							} else {
								adapter = new MenuAdapter();
								adapter.setIndex(postion);
								hsm_container.setSwiped(false);
								hsm_container.setAdapter(adapter);
							}
							mViewPager.setVisibility(View.VISIBLE);
							mViewPager.setAdapter(new MyViewPagerAdapter(mActivity.getSupportFragmentManager(),
									mFragments));
							// As on the reporter screen, the listener comes first, so the opening page
							// marks its tab and hands on its id and name.
							mViewPager.addOnPageChangeListener(new MyPageChangeListener());
							mViewPager.setCurrentItem(postion);
						}else{
							// Empty list: the tabs are hidden, the empty view is shown and the
							// pager is hidden. When the code is "403", showPopueWindowHouse is
							// also called and the add button is hidden.
							hsm_container.setVisibility(View.GONE);
							ll_no.setVisibility(View.VISIBLE);
							if("403".equals(codeValue)){
								showPopueWindowHouse();
								mViewPager.setVisibility(View.GONE);
								iv_add.setVisibility(View.GONE);
							}else{
								mViewPager.setVisibility(View.GONE);
							}
						}
					}
				}
			} catch (Exception e) {
				// Parse and UI errors are printed and swallowed, so a bad response leaves the
				// screen as far as the rebuild had got.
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
			return Arrays.asList(names);
		}

		@Override
		public void setIndex(int index) {
			mIndex = index;
		}

		@Override
		public List<View> getContentViews() {
			return new ArrayList<>();
		}

		@Override
		public void onPageChanged(int position, boolean setDefault) {
			// A tab tap takes the selection from the parallel arrays and stops any playing video
			// before switching pages, so a video on the old page does not keep playing.
			id = ids[position];
			name = names[position];
			JCVideoPlayer.releaseAllVideos();
			CMApplication.purseApp.VideoPlaying = null;
			mViewPager.setCurrentItem(position);
		}
	}

	private class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> fragments;

		public MyViewPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;

		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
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
			// Swipes update the highlight and the static selection from the bean list, which
			// shares positions with names, ids and the fragments. Unlike a tab tap, a swipe does
			// not stop videos here.
			hsm_container.setIndex(arg0);
			id = resourcetradeBeanList.get(arg0).getResourceTradeTypeId();
			name = resourcetradeBeanList.get(arg0).getResourceTradeTypeName();
		}
		// 当滑动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops videos and clears the app-wide VideoPlaying reference whenever the screen leaves
		// view.
		JCVideoPlayer.releaseAllVideos();
		CMApplication.purseApp.VideoPlaying = null;
	}
}
