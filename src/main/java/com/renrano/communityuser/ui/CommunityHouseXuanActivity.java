/*
 * Lets the user pick a property from the list that getPropertyRepairHouse returns for the stored
 * token, and hands it back to the caller. onResume hides the list and calls loadData. The LoadData
 * task then fills mList, and OnTaskDone shows the list with a fresh CommunityHouseListXuanAdapter,
 * or the ll_no notice when nothing came back. Tapping a row finishes the activity with result code
 * 1 and the property's id and name.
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
import com.renrano.communityuser.adapter.CommunityHouseListXuanAdapter;
import com.renrano.communityuser.bean.PropertyRepairBean;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityHouseXuanActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout back_layout, ll_add, ll_net, ll_no;
	private TextView title_name;
	private CommunityHouseXuanActivity mActivity;
	private ListView listView;
	private CommunityHouseListXuanAdapter mAdapter;
	private List<PropertyRepairBean> mList = new ArrayList<PropertyRepairBean>();
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares its layout with CommunityHouseFloorActivity. ll_add is looked up but gets no
		// listener here.
		setContentView(R.layout.activity_community_house_);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		listView = (ListView) findViewById(R.id.lv_main);
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("选择房屋");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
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
			// state stays 0 throughout this class, so case 0 is the only fetch.
			switch (state) {
			case 0:
				mList = CMApplication.cRequest
						.getPropertyRepairHouse(CMApplication.preferences
								.getString("token"));
				break;
			}
			return true;
		}

		@Override
		public boolean OnTaskDone() {

			try {
				if (state == 0) {
					listView.setVisibility(View.VISIBLE);
					// A null result counts as empty; the new adapter treats a null list as no rows.
					if (mList != null && mList.size() > 0) {
						ll_no.setVisibility(View.GONE);
					} else {
						ll_no.setVisibility(View.VISIBLE);
					}
					mAdapter = new CommunityHouseListXuanAdapter(mList, mActivity,
							0);
					listView.setAdapter(mAdapter);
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
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
		// The list stays hidden until OnTaskDone. Loading here rather than in onCreate means the
		// properties are fetched again every time the screen resumes.
		listView.setVisibility(View.GONE);
		loadData();
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_main:
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// The "propertyId" key is the same one CommunityHouseFloorActivity reads from its
			// intent to list buildings; the property name is returned alongside it.
			mBundle.putString("propertyId", mList.get(position)
					.getPropertyId());
			mBundle.putString("propertyName", mList.get(position)
					.getPropertyName());
			intent.putExtras(mBundle);
			// Result code 1, unlike the 2 set by CommunityHouseFloorActivity.
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
