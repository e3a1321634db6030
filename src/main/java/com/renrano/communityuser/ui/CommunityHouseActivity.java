/*
 * Lists the houses bound to the signed-in user and reloads them every time the screen resumes.
 * onResume hides the list and calls loadData, which runs LoadData behind a progress dialog.
 * LoadData.TaskMain fetches the house list, plus the unit data when a token is stored. OnTaskDone
 * then saves the first unit code to preferences and starts the visual intercom when both an
 * intercom account and a unit code exist. It then shows the list or the empty view. The add button
 * opens CommunityHouseAddActivity, and coming back from it resumes this screen, which triggers a
 * fresh load.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talleno.talkback.visualintercom.VisualIntercomProxy;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityHouseListAdapter;
import com.renrano.communityuser.bean.HouseBean;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityHouseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** The intercom server; its paths are added after the trailing "/". */
	public static String sIntercomUrl = "https://third.0easy.com/";

	private LinearLayout ll_add1;
	private LinearLayout back_layout;
	private ListView listView;
	private TextView title_name;
	private CommunityHouseListAdapter mAdapter;
	private LinearLayout ll_net;
	private LinearLayout ll_no;
	private ImageView iv_title;
	private CommunityHouseActivity mActivity;
	/**
	 * Replaced wholesale by the fetch result in TaskMain; empty until the first load completes.
	 */
	private List<HouseBean> mList = new ArrayList<HouseBean>();
	/**
	 * Never assigned anywhere in this class, so every LoadData run takes the fetch-and-show
	 * branch.
	 */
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
		listView = (ListView) findViewById(R.id.lv_main);
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		ll_add1.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("房屋管理");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout: {
			finish();
		}
			break;
		case R.id.ll_add1: {
			Intent intent = new Intent(mActivity, CommunityHouseAddActivity.class);
			startActivity(intent);

		}
			break;
		default:
			break;
		}
	}

	/**
	 * TaskMain does the requests and OnTaskDone applies the results; json carries the unit
	 * response from one phase to the other.
	 */
	class LoadData implements ThreadWithProgressDialogTask {
		String data;
		String json;

		public boolean TaskMain() {

			if (state == 0) {
				mList = CMApplication.cRequest.getHouseMine(CMApplication.preferences.getString("token"));
				// The unit request is only sent when a token is stored; otherwise json stays null
				// and OnTaskDone skips the intercom setup.
				if (!AbStrUtil.isEmpty(CMApplication.preferences.getString("token"))) {
					json = CMApplication.cRequest.getHouseMyunit(CMApplication.preferences.getString("token"));
				}
			}
			return true;
		}

		public boolean OnTaskDone() {
			try {
				if (state == 0) {

					// The length check needs at least one character between the outer brackets.
					// For example, ["A1","B2"] becomes "A1","B2", splits to "A1", and loses its
					// quotes to give A1. A first element of two characters or fewer is kept as is.
					if (!AbStrUtil.isEmpty(json) && json.length() > 2) {
						String parts1 = json.substring(1, json.length() - 1);
						String[] parts = parts1.split(",");
						String unitcode = "";
						if (parts.length > 0) {
							unitcode = parts[0];
							if (unitcode.length() > 2) {
								unitcode = unitcode.substring(1, unitcode.length() - 1);
							}

						}
						
						// An empty unit code is saved too, and reading it back below then blocks
						// the intercom setup.
						CMApplication.preferences.saveString("unitcode", unitcode);

						String accNo = CMApplication.preferences.getString("videoIntercomAccount");
						String number = CMApplication.preferences.getString("unitcode");

						// Both preference values must be non-empty before the intercom proxy is
						// created, refreshed and initialised, in that order.
						if (!TextUtils.isEmpty(accNo) && !TextUtils.isEmpty(number)) {
							VisualIntercomProxy mProxy = VisualIntercomProxy.getInstance(mActivity, accNo, number);
							VisualIntercomProxy.refreshIPSettings(mActivity, sIntercomUrl, number);
							mProxy.initVisualIntercom(mActivity, mActivity);
						}

					}

					// onResume hid the list, so it is shown here even when empty; ll_no marks the
					// empty case.
					listView.setVisibility(View.VISIBLE);
					if (mList.size() > 0) {
						ll_no.setVisibility(View.GONE);
					} else {
						ll_no.setVisibility(View.VISIBLE);
					}
					// A new adapter on each load makes the list reflect the freshly fetched mList.
					mAdapter = new CommunityHouseListAdapter(mList, mActivity, 0);
					listView.setAdapter(mAdapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		public boolean OnTaskDismissed() {
			return false;
		}

	}

	private void loadData() {
		// Without a network no task starts, and the list hidden in onResume stays hidden.
		if (AbAppUtil.isNetworkAvailable(mActivity)) {
			new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
		} else {
			showToast("亲，请检查您的网络设置");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner follows inspectNet on each resume; loadData checks the network separately
		// through AbAppUtil.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
		// Kept hidden until OnTaskDone reveals it with the new data.
		listView.setVisibility(View.GONE);
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_main: {
		}
		}
	}

}
