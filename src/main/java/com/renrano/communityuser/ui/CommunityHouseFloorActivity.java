/*
 * Walks the user down a three-level picker: buildings of the property named by the "propertyId"
 * extra, then units of the chosen building, then houses of the chosen unit. The int state holds
 * the level. onItemClick moves it forward and onClick on the back bar moves it back, and each
 * change is followed by loadData, whose LoadData task fills mList for the current level while
 * OnTaskDone rebinds the ListView. Picking a house finishes the activity with result code 2 and
 * the house id and name.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityHouseFloorAdapter;
import com.renrano.communityuser.bean.HouseBean;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityHouseFloorActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout back_layout, ll_net, ll_no;
	private TextView title_name;
	private CommunityHouseFloorActivity mActivity;
	private ListView mListView;
	private CommunityHouseFloorAdapter mAdapter;
	private List<HouseBean> mList = new ArrayList<HouseBean>();
	/**
	 * Level 0 shows buildings. State only changes when isNetworkAvailable is true, the same check
	 * loadData makes, so without a network neither the level nor the shown list changes and the
	 * two stay in step.
	 */
	private int state = 0;// 获取状态,1为获取单元,2为获取房间号
	/**
	 * The ids of the chosen building and unit feed the next level's request; the names are kept
	 * only to build the combined house name returned at level 2.
	 */
	private String floorId = "", unitId = "", floorName = "", unitName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_house_);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		mListView = (ListView) findViewById(R.id.lv_main);
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		// Buildings are loaded once, here at creation. onResume does not reload, so returning to
		// this screen keeps the current level and list.
		loadData();
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("楼栋选择");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			// Back depends on the level: at 0 it closes the screen, otherwise it drops one level
			// and refetches that level's list, e.g. from units (1) back to buildings (0) using the
			// same propertyId extra.
			if (state == 0) {
				finish();
			} else if (state == 1) {
				if (AbAppUtil.isNetworkAvailable(mActivity)) state = 0;
				loadData();
			} else if (state == 2) {
				if (AbAppUtil.isNetworkAvailable(mActivity)) state = 1;
				loadData();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void loadData() {
		if (AbAppUtil.isNetworkAvailable(mActivity)) {
			new ThreadWithProgressDialog().Run(mActivity, new LoadData(),
					"亲，正在努力加载...");
		} else {
			showToast("亲，请检查您的网络设置");
		}
	}

	class LoadData implements ThreadWithProgressDialogTask {
		String json, data;

		@Override
		public boolean TaskMain() {
			// Each level asks for its children by the id chosen one level up, and every request
			// also sends the stored token.
			if (state == 0) {
				mList = CMApplication.cRequest.getHouseFloor(
						CMApplication.preferences.getString("token"),
						getIntent().getStringExtra("propertyId"));
			} else if (state == 1) {
				mList = CMApplication.cRequest.getHouseUnit(
						CMApplication.preferences.getString("token"), floorId);
			} else if (state == 2) {
				mList = CMApplication.cRequest.getHouse(
						CMApplication.preferences.getString("token"), unitId);
			}
			return true;
		}

		@Override
		public boolean OnTaskDone() {

			try {
				// ll_no is the empty notice, shown when the fetched level has no entries.
				if (mList.size() > 0) {
					ll_no.setVisibility(View.GONE);
				} else {
					ll_no.setVisibility(View.VISIBLE);
				}
				// The three branches differ only in the third adapter argument, which equals the
				// current state, so the adapter is told which level it is showing.
				if (state == 0) {
					mAdapter = new CommunityHouseFloorAdapter(mList, mActivity,
							0);
					mListView.setAdapter(mAdapter);
				} else if (state == 1) {
					mAdapter = new CommunityHouseFloorAdapter(mList, mActivity,
							1);
					mListView.setAdapter(mAdapter);
				} else if (state == 2) {
					mAdapter = new CommunityHouseFloorAdapter(mList, mActivity,
							2);
					mListView.setAdapter(mAdapter);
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

	protected void onResume() {
		super.onResume();
		// Shows the ll_net banner when inspectNet returns false and hides it otherwise; nothing is
		// reloaded here.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_main:
			if (state == 0) {
				// The size check ignores taps when the level came back empty. The chosen id is
				// stored before loadData so TaskMain reads it for the next request.
				if (mList.size() > 0) {
					floorId = mList.get(position).getFloorId();
					floorName = mList.get(position).getFloorName();
					if (AbAppUtil.isNetworkAvailable(mActivity)) state = 1;
					loadData();
				}
			} else if (state == 1) {
				if (mList.size() > 0) {
					unitId = mList.get(position).getUnitId();
					unitName = mList.get(position).getUnitName();
					if (AbAppUtil.isNetworkAvailable(mActivity)) state = 2;
					loadData();
				}
			} else if (state == 2) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				// The returned name joins the earlier picks, e.g. building "A", unit "B" and house
				// "101" give "AB101".
				mBundle.putString("houseId", mList.get(position).getHouseId());
				mBundle.putString("houseName", floorName + unitName
						+ mList.get(position).getHouseName());
				intent.putExtras(mBundle);
				// The caller gets result code 2 together with these extras.
				setResult(2, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
