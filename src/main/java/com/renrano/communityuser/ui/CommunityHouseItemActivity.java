/*
 * Shows the houses linked to the record whose id arrives in the "id" extra, fetched with the
 * stored token through getHouseViewShip, and opens CommunityHouseAddActivity to add one. Loading
 * happens in onResume rather than onCreate, so the list is fetched again each time the screen
 * comes to the foreground, including after the add screen closes. onResume hides the list and the
 * empty notice, loadData runs the LoadData task, and OnTaskDone shows the list again with a new
 * adapter. state is never reassigned, so only its 0 branches run.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityHouseitemAdapter;
import com.renrano.communityuser.bean.HouseBean;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityHouseItemActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout back_layout, ll_add1, ll_net, ll_no;
	private TextView title_name;
	private ImageView iv_title, iv_right;
	private CommunityHouseItemActivity mActivity;
	private List<HouseBean> mList = new ArrayList<HouseBean>();
	private CommunityHouseitemAdapter mAdapter;
	private ListView listView;
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_house);
		mActivity = this;
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		ll_add1 = (LinearLayout) findViewById(R.id.ll_add1);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		listView = (ListView) findViewById(R.id.lv_main);
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		// The add bar starts hidden; iv_right gets the same click handling, so the add screen can
		// still be reached through it.
		ll_add1.setVisibility(View.GONE);
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		ll_add1.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("房屋信息");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.iv_right:
		case R.id.ll_add1:
			// 新增房屋
			startActivity(new Intent(mActivity, CommunityHouseAddActivity.class));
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
			if (state == 0) {
				mList = CMApplication.cRequest.getHouseViewShip(
						CMApplication.preferences.getString("token"),
						getIntent().getStringExtra("id"));
			}
			return true;
		}

		@Override
		public boolean OnTaskDone() {

			try {
				if (state == 0) {
					// This undoes the hiding done in onResume once data has arrived, and ll_no
					// then marks an empty result.
					listView.setVisibility(View.VISIBLE);
					if (mList.size() > 0) {
						ll_no.setVisibility(View.GONE);
					} else {
						ll_no.setVisibility(View.VISIBLE);
					}
					// The adapter is rebuilt on every load around the freshly fetched list, always
					// with 0 as the last argument.
					mAdapter = new CommunityHouseitemAdapter(mList, mActivity, 0);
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
		// Hiding both views before the reload keeps stale rows and the empty notice off screen
		// until OnTaskDone decides which one to show.
		ll_no.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		// onResume also follows onCreate, so this call covers the first load as well and is the
		// only place loadData is called.
		loadData();
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on rows are received but start no action.
		switch (parent.getId()) {
		case R.id.lv_main:

			break;
		default:
			break;
		}
	}
}
