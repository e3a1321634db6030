/*
 * Shows a property fee screen with a checkable list of fee items and a button. loadingData runs
 * the loaddata task through ThreadWithProgressDialog: TaskMain builds two fee rows locally into
 * dList, then OnTaskDone attaches an adapter over them. Tapping a row flips its checked flag and
 * redraws the list. Both the back area and the fee button finish the activity.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityJiaofeiListAdapter;
import com.renrano.communityuser.bean.ActivityModels;
import com.renrano.communityuser.bean.VoteCandidatesModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppListView;

import java.util.ArrayList;
import java.util.List;

public class CommunityJiaofeiActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Static so the task class and the dialogs can reach the current screen; each onCreate
     * overwrites it.
     */
    public static CommunityJiaofeiActivity mActivity;
    private LinearLayout back_layout;
    private TextView title_name;
    private LinearLayout ll_net;
    private AppListView listView;
    private CommunityJiaofeiListAdapter adapter;
    private TextView tv_jiaofei;
    private List<VoteCandidatesModels> dList;
    private int state = 0;
    private String json,checkStatus;
    private ActivityModels activityModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_jiaofei);
        mActivity = this;
        // The window is flagged for hardware acceleration before any view is looked up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        listView = (AppListView) findViewById(R.id.listView);
        tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
        initEvents();
        // Loading starts only after the listeners are set, so the list is ready to react as soon
        // as its rows appear.
        loadingData();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        tv_jiaofei.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("物业缴费");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            // The fee button closes the screen just as the back area does.
            case R.id.tv_jiaofei:

                finish();


                break;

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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

            case R.id.listView: {
                // Rows exist only after OnTaskDone has attached an adapter over dList, so dList is
                // set whenever a row can be clicked; position indexes dList directly.
                dList.get(position).setCandidate(!dList.get(position).isCandidate());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void loadingData() {
        if (AbAppUtil.isNetworkAvailable(this)) {
            // Without a network only a toast is shown, and the list stays without an adapter.
            new ThreadWithProgressDialog().Run(mActivity, new loaddata(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");

        }
    }

    class loaddata implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            // Each run builds a fresh list of two rows, both with the id "600"; only the first
            // starts checked.
            dList = new ArrayList<VoteCandidatesModels>();

                VoteCandidatesModels data1 = new VoteCandidatesModels();
                data1.setVoteCandidateName("  物业费");
                data1.setVoteCandidateId("600");
                data1.setCandidate(true);
                dList.add(data1);
                VoteCandidatesModels data2 = new VoteCandidatesModels();
                data2.setVoteCandidateName("  垃圾清理费");
                data2.setVoteCandidateId("600");
                data2.setCandidate(false);
                dList.add(data2);



            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                LoadDialog.dismiss(mActivity);
                if (dList != null) {
                    // checkStatus is passed as 0 while null; a non-numeric value would throw
                    // NumberFormatException, which the catch below logs, leaving the list without
                    // an adapter.
                    adapter = new CommunityJiaofeiListAdapter(dList, mActivity, checkStatus == null ? 0 : Integer.parseInt(checkStatus));
                    listView.setAdapter(adapter);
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
}
