/*
 * Drives a region picker in two modes chosen by the "city" intent extra: with "1" the user drills
 * from province to city to district to community, and the pick is saved in preferences; otherwise
 * the last level lists properties, and the pick is returned to the caller. The user can also
 * search by name. The state field decides both which request LoadData.TaskMain makes and how
 * OnTaskDone shows the result. For states 0 and 2, OnTaskDone sets a new state and calls loadData
 * again, so one load can set off the next level's load. mList, mList2, regionId, regionLevel and
 * the chosen ids are shared between the click handlers and the task.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityCityAdapter;
import com.renrano.communityuser.bean.CityModels;
import com.renrano.communityuser.fragment.ImFragment;
import com.renrano.communityuser.fragment.SpeakFragment;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityCityActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private CommunityCityActivity mActivity;

	/**
	 * mListView shows the left column (provinces, or districts once a city is picked); mListView2
	 * shows the right column (cities, or the communities or properties of a district).
	 */
	private ListView mListView,mListView2;// 地区列表

	private CommunityCityAdapter mAdapter,mAdapter2;// ListView适配器数据

	private TextView title_name,tv_sheng,tv_shi,tv_qu,tv_shequ;
	private TextView tv_city,tv_city1;
	private EditText et_name;
	private ImageView iv_del;
	private TextView tv_del,tv_del1;
	private LinearLayout ll_dw, ll2,ll_net;
	private LinearLayout ll_add,ll_no;
	// 上个页的按钮
	private LinearLayout back_layout;
	/**
	 * TaskMain replaces these lists with each response instead of filling them, so OnTaskDone
	 * always builds a new adapter around the new list.
	 */
	private List<CityModels> mList = new ArrayList<CityModels>();
	private List<CityModels> mList2 = new ArrayList<CityModels>();
	/**
	 * Passed to getRegion as the parent id and level. After a load, regionLevel also tells
	 * onItemClick what each list holds: "1" for provinces and cities, "3" for districts and their
	 * contents. Any other value makes taps do nothing.
	 */
	private String regionId = "";// 地区id
	private String regionLevel = "";// 级别
	private String shengId = "";
	private String shengName = "";
	private String shiId = "";
	private String shiName = "";
	private String quId  ="";
	private String quName = "";
	/**
	 * 0 loads provinces into mList, 1 loads cities into mList2, 2 loads districts into mList, 3
	 * loads properties into mList2, 4 loads communities into mList2 (getRegion at level "3"), and
	 * 5 runs the name search.
	 */
	private int state = 0;// 类别
	/**
	 * Result of the last name search; null means nothing was found.
	 */
	private CityModels cityModels;
	/**
	 * The community pair is filled by a search in community mode and the property pair by a search
	 * in property mode. Tapping tv_city sends whichever pair matches the mode.
	 */
	private String communityName = "";
	private String communityId = "";
	private String propertyId = "";
	private String propertyName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_city);
		mActivity = this;
		initViews();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews() {

		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		tv_sheng = (TextView) findViewById(R.id.tv_sheng);
		tv_shi = (TextView) findViewById(R.id.tv_shi);
		tv_qu = (TextView) findViewById(R.id.tv_qu);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city1 = (TextView) findViewById(R.id.tv_city1);
		tv_shequ = (TextView) findViewById(R.id.tv_shequ);
		et_name = (EditText) findViewById(R.id.et_name);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		tv_del = (TextView) findViewById(R.id.tv_del);
		tv_del1 = (TextView) findViewById(R.id.tv_del1);
		ll_dw = (LinearLayout) findViewById(R.id.ll_dw);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);

		mListView = (ListView) findViewById(R.id.lv_main);
		mListView2 = (ListView) findViewById(R.id.lv_main1);

		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		mListView.setVisibility(View.GONE);

		// Both branches start the same load (state 0 with an empty regionId, so top-level regions
		// come back). The condition only decides whether the saved community name is shown.
		if (!AbStrUtil.isEmpty(CMApplication.preferences.getString("cityId")) && "1".equals(getIntent().getStringExtra("city"))){
			tv_city1.setText(CMApplication.preferences.getString("communityName"));
			tv_city1.setVisibility(View.VISIBLE);
			loadData();
		}else{
			loadData();
		}

		// initEvents ends by calling initActions, so this one call runs the rest of the setup.
		initEvents();

	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView2.setOnItemClickListener(this);

		tv_sheng.setOnClickListener(this);
		tv_shi.setOnClickListener(this);
		tv_qu.setOnClickListener(this);

		iv_del.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		tv_del1.setOnClickListener(this);
		tv_city.setOnClickListener(this);

		et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key hides the keyboard and runs state 5 with the typed text. The
				// event is consumed either way, so the keyboard does not perform its default
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 手动隐藏软键盘
					InputMethodManager imm = (InputMethodManager) et_name.getContext()
							.getSystemService(mActivity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if (et_name.getText() != null){
						communityName = et_name.getText().toString();
						state = 5;
						loadData();
					}
					return true;
				}
				return false;
			}
		});
		et_name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1,
									  int arg2, int arg3) {
				// Clearing the field brings the region lists back, hides the last search result
				// and drops the found community, so tv_city cannot save an old match.
				if (et_name.getText() == null || AbStrUtil.isEmpty(et_name.getText().toString())){
					ll2.setVisibility(View.VISIBLE);
					tv_city.setVisibility(View.GONE);
					communityId = "";
					communityName = "";
				}

			}
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}
			public void afterTextChanged(Editable arg0) {
			}
		});
		initActions();
	}

	/**
	 * 初始化标题和搜索框
	 */
	@Override
	protected void initActions() {
		// Only the exact extra "1" gives community mode. A missing extra falls into property mode,
		// which also hides ll_dw.
		if ("1".equals(getIntent().getStringExtra("city"))){
			title_name.setText("社区定位");
			et_name.setHint("请输入社区名称进行搜索");
		}else{
			title_name.setText("选择小区");
			ll_dw.setVisibility(View.GONE);
			et_name.setHint("请输入小区名称进行搜索");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout://返回
				finish();
				break;
			case R.id.tv_city:
				// Community mode saves the match to preferences and closes. Property mode closes
				// with result code 1 and the property id and name in the extras. With no match, it
				// only shows a toast.
				if ("1".equals(getIntent().getStringExtra("city"))){
					if (!AbStrUtil.isEmpty(communityId) && !AbStrUtil.isEmpty(communityName) ){
						//重新加载 第一页数据
						ImFragment.first = 0;
						SpeakFragment.first=0;
						CMApplication.preferences.saveString("communityId", communityId);
						CMApplication.preferences.saveString("communityName", communityName);
						finish();
					}else{
						showToast("未查到社区");
					}
				}else{
					if (!AbStrUtil.isEmpty(propertyId) && !AbStrUtil.isEmpty(propertyName) ){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("propertyId", propertyId);
						bundle.putString("propertyName",propertyName);
						intent.putExtras(bundle);
						setResult(1, intent);
						finish();

					}else{
						showToast("未查到小区");
					}
				}

				break;
			case R.id.tv_sheng:
				// Each tap checks the network first: loadData does nothing offline, so changing
				// state or ids first would leave the screen out of step with its lists.
				if (offline()) break;
				regionId = "";
				regionLevel = "";
				// The province and city labels both restart at the top level. Because shengId is
				// kept, OnTaskDone reselects the current province and reloads its cities rather
				// than jumping to the first one.
				state = 0;
				loadData();
				break;
			case R.id.tv_shi:
				if (offline()) break;
				regionId = "";
				regionLevel = "";
				state = 0;
				loadData();
				break;
			case R.id.tv_qu:
				if (offline()) break;
				// Reloads the districts of the chosen city. A non-empty quId keeps the chosen
				// district selected.
				regionId = shiId;
				regionLevel = "2";
				state = 2;
				loadData();
				break;
			case R.id.iv_del:
			case R.id.tv_del:
			case R.id.tv_del1:
				if (offline()) break;
				// Clearing every chosen id makes the state 0 load behave like a first visit: it
				// picks the first province again.
				shengId = "";
				shengName = "";
				shiId = "";
				shiName = "";
				quId  = "";
				quName = "";
				tv_sheng.setVisibility(View.GONE);
				tv_shi.setVisibility(View.GONE);
				tv_qu.setVisibility(View.GONE);
				iv_del.setVisibility(View.GONE);
				tv_del.setVisibility(View.GONE);
				tv_del1.setVisibility(View.GONE);
				regionId = "";
				regionLevel = "";
				state = 0;
				loadData();
				break;
		}

	}

	/**
	 * Tells the user when there is no network, so a tap can leave the chosen levels as they are
	 * instead of moving to a level that loadData will not fetch.
	 */
	private boolean offline() {
		if (AbAppUtil.isNetworkAvailable(mActivity)) {
			return false;
		}
		showToast("亲，请检查您的网络设置");
		return true;
	}

	/**
	 * 加载网络数据（dialog）
	 */
	private void loadData() {
		// When offline, nothing is fetched and state keeps whatever value the caller set.
		if (AbAppUtil.isNetworkAvailable(mActivity)) {
			new ThreadWithProgressDialog().Run(mActivity,
					new LoadData(), "亲，正在努力加载...");

		} else {
			showToast("亲，请检查您的网络设置");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// ll_net is a banner that is visible only while inspectNet reports no connection.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		}else{
			ll_net.setVisibility(View.GONE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg0.getId()) {
		case R.id.lv_main:
			// The left list holds provinces. A tap marks the province, stores it and loads its
			// cities into the right list (state 1).
			if ("1".equals(regionLevel) || "0".equals(regionLevel)){
				if (mList.size() > 0){
					if (offline()) break;
					mAdapter.setId(mList.get(arg2).getId());
					mAdapter.notifyDataSetChanged();
					regionId = mList.get(arg2).getId();
					regionLevel = "1";
					state = 1;
					loadData();

					shengId = mList.get(arg2).getId();
					shengName = mList.get(arg2).getName();
				}
			}else if ("3".equals(regionLevel) ){
				if (mList.size() > 0){
					if (offline()) break;
					if ("1".equals(getIntent().getStringExtra("city"))){
						regionId = mList.get(arg2).getId();
						mAdapter.setId(mList.get(arg2).getId());
						mAdapter.notifyDataSetChanged();
						regionLevel = "3";
						state = 4;
						loadData();
					}else{
						regionId = mList.get(arg2).getId();
						mAdapter.setId(mList.get(arg2).getId());
						mAdapter.notifyDataSetChanged();
						regionLevel = "3";
						state = 3;
						loadData();
					}
					quId = mList.get(arg2).getId();
					quName = mList.get(arg2).getName();
				}
			}

			break;
			case R.id.lv_main1:
				// The right list holds cities. A tap stores the city, clears the district and
				// loads districts (state 2). Since quId is now empty, OnTaskDone picks the first
				// district and loads its contents.
				if ("1".equals(regionLevel) || "0".equals(regionLevel)){
					if (mList2.size() > 0){
						if (offline()) break;
						regionId = mList2.get(arg2).getId();
						shiId = mList2.get(arg2).getId();
						shiName = mList2.get(arg2).getName();
						quId = "";
						quName = "";
						regionLevel = "2";
						state = 2;
						loadData();
					}
				}else if ("3".equals(regionLevel) ){
					// The right list holds communities or properties, so a tap is final. It saves
					// or returns the item and closes without a load, which is why there is no
					// network check here.
					if (mList2.size() > 0){
						if ("1".equals(getIntent().getStringExtra("city"))){
							//重新加载 第一页数据
							ImFragment.first = 0;
							SpeakFragment.first=0;
							CMApplication.preferences.saveString("communityId", mList2.get(arg2).getId());
							CMApplication.preferences.saveString("communityName", mList2.get(arg2).getName());
							finish();
						}else{
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("propertyId", mList2.get(arg2).getPropertyId());
							bundle.putString("propertyName",mList2.get(arg2).getPropertyName());
							intent.putExtras(bundle);
							setResult(1, intent);
							finish();
						}
					}
				}

			break;
		}
	}

	/**
	 * Task
	 */
	class LoadData implements ThreadWithProgressDialogTask {
		String json;
		String data;

		@Override
		public boolean TaskMain() {
			if (state == 0){
				mList = CMApplication.cRequest.getRegion(
						CMApplication.preferences.getString("token"),
						regionId, regionLevel);
			}else if (state == 1){
				mList2 = CMApplication.cRequest.getRegion(
						CMApplication.preferences.getString("token"),
						regionId, regionLevel);
			}else if (state == 2){
				mList = CMApplication.cRequest.getRegion(
						CMApplication.preferences.getString("token"),
						regionId, regionLevel);
			}else if (state == 3){
				mList2 = CMApplication.cRequest.getProperty(
						CMApplication.preferences.getString("token"),
						regionId);
			}else if (state == 4){
				mList2 = CMApplication.cRequest.getRegion(
						CMApplication.preferences.getString("token"),
						regionId, regionLevel);
			}else if (state == 5) {
				// Community search calls getRegionSearch without the token; property search sends
				// the saved token to getHouseSearch.
				if ("1".equals(getIntent().getStringExtra("city"))){
					cityModels = CMApplication.cRequest.getRegionSearch(communityName);
				} else{
					cityModels = CMApplication.cRequest.getHouseSearch(CMApplication.preferences.getString("token"),communityName);
				}
			}
			
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				if (state == 0){
					mListView.setVisibility(View.VISIBLE);
					mAdapter = new CommunityCityAdapter(mList, mActivity,0);
					if (mList.size() > 0){
						// An empty shengId means no province has been chosen yet, so the first one
						// is taken and shown in tv_sheng.
						if ("".equals(shengId)){
							regionId = mList.get(0).getId();
							regionLevel = "1";
							state = 1;
							loadData();
							shengId = mList.get(0).getId();
							shengName = mList.get(0).getName();
							tv_sheng.setText(shengName);
						}else{
							regionId = shengId;
							regionLevel = "1";
							state = 1;
							loadData();
						}
					}
					// Uses shengId, not regionId, so the chosen province stays marked after a
					// reload.
					mAdapter.setId(shengId);
					mListView.setAdapter(mAdapter);
				}else if (state == 1){
					mAdapter2 = new CommunityCityAdapter(mList2, mActivity,1);
					mListView2.setAdapter(mAdapter2);
				}else if (state == 2) {
					mListView.setVisibility(View.VISIBLE);
					mAdapter = new CommunityCityAdapter(mList, mActivity,2);
					// If no districts come back, regionLevel stays "2" and state stays 2, so taps
					// on either list are ignored until another level is picked.
					if (mList.size() > 0){
						if ("".equals(quId)){
							regionId = mList.get(0).getId();
							quId = mList.get(0).getId();
							quName = mList.get(0).getName();
							tv_qu.setText(quName);
						}else{
							regionId = quId;
						}
						if ("1".equals(getIntent().getStringExtra("city"))){
							regionLevel = "3";
							state = 4;
							loadData();
						}else{
							regionLevel = "3";
							state = 3;
							loadData();
						}
					}
					// The reset label appears once a district list has been shown, even an empty
					// one.
					tv_del1.setVisibility(View.VISIBLE);
					mAdapter.setId(regionId);
					mListView.setAdapter(mAdapter);
				}else if (state == 3) {
					mAdapter2 = new CommunityCityAdapter(mList2, mActivity,3);
					mListView2.setAdapter(mAdapter2);
				}else if (state == 4){
					mAdapter2 = new CommunityCityAdapter(mList2, mActivity,4);
					mListView2.setAdapter(mAdapter2);
				}else if (state == 5) {
					// A match hides the region lists and shows the result as province, city,
					// county and name joined by spaces. No match restores the lists and clears the
					// pair that tv_city would send.
					if(cityModels != null) {
						ll2.setVisibility(View.GONE);
						if ("1".equals(getIntent().getStringExtra("city"))){
							communityId = cityModels.getCommunityId();
							communityName = cityModels.getCommunityName();
							tv_city.setVisibility(View.VISIBLE);
							tv_city.setText(cityModels.getProvinceName()+" "+cityModels.getCityName()+" "+cityModels.getCountyName()+" "+cityModels.getCommunityName());
						}else{
							propertyId = cityModels.getPropertyId();
							propertyName = cityModels.getPropertyName();
							tv_city.setVisibility(View.VISIBLE);
							tv_city.setText(cityModels.getProvinceName()+" "+cityModels.getCityName()+" "+cityModels.getCountyName()+" "+cityModels.getPropertyName());
						}
					} else {
						ll2.setVisibility(View.VISIBLE);
						tv_city.setVisibility(View.GONE);

						if ("1".equals(getIntent().getStringExtra("city"))) {
							showToast("未查到社区");
							communityId = "";
							communityName = "";
						}else{
							showToast("未查到小区");
							propertyId = "";
							propertyName = "";
						}

					}
				}



			} catch (Exception e) {
				// Any failure while rendering is printed and ignored; the method still reports
				// true.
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
