/*
 * Shows a list of access records for the stored token, with a cache in preferences that lasts one
 * calendar day. onCreate calls initViews, which calls initEvents, which calls initActions to set
 * the title and back button; initViews then calls loadingData. With network available, loadingData
 * decodes the cached JSON stored under a key that includes today's date. On a hit it binds the
 * adapter directly; otherwise it runs loaddata, whose TaskMain fetches the list into mList and
 * whose OnTaskDone caches and binds a non-empty result or shows the empty view. Without network
 * nothing is shown, even if a cache exists.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityHardwareAccessListAdapter;
import com.renrano.communityuser.bean.HardwareAccessModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.view.AppListView;

import java.util.List;

/**
 * 功能描述:访客授权列表
 */
public class CommunityHardwareAccessActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    // 控件
    private LinearLayout back_layout, ll_net, ll_no;
    private TextView title_name;
    private AppListView listView;

    // Activity
    private CommunityHardwareAccessActivity mActivity;

    // json
    private String json;

    private CommunityHardwareAccessListAdapter adapter;

    // 数据
    private List<HardwareAccessModels> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_hardware_access);
        mActivity = this;
        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // 初始化控件
        initViews();

    }


    @Override
    protected void initViews() {
        // 控件
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        listView = (AppListView) findViewById(R.id.lv);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        // 初始化
        initEvents();
        // 加载数据
        loadingData();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initEvents() {
        // 点击事件
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("访客授权");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 初始化网络状态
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
        parent.getId();

    }

    /**
     * 加载数据
     */
    private void loadingData() {
        // 前提是有网络
        if (AbAppUtil.isNetworkAvailable(this)) {
            Gson gson = new Gson();
            // The key is "hardwareAccessBean" followed by today's date as yyyy-MM-dd, so it
            // changes at each new day and earlier entries are no longer read.
            String data = CMApplication.preferences.getString("hardwareAccessBean" + AbDateUtil.getCurrentDate("yyyy-MM-dd"));
            // Gson returns null for null or empty input, which sends control to the network fetch
            // below.
            mList = gson.fromJson(data, new TypeToken<List<HardwareAccessModels>>() {
            }.getType());
            // 判断缓存是否存在
            if (mList != null) {
                // 适配器
                adapter = new CommunityHardwareAccessListAdapter(mList, mActivity, 0);
                listView.setAdapter(adapter);
            } else {
                new ThreadWithProgressDialog().Run(mActivity, new loaddata(), "亲，正在努力加载...");
            }

        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    class loaddata implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            // Writes straight into the shared mList field that OnTaskDone reads next.
            mList = CMApplication.cRequest.getHardwareAccess(CMApplication.preferences.getString("token"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                LoadDialog.dismiss(mActivity);
                // A null or empty result shows ll_no and saves nothing, so the next open fetches
                // again.
                if (mList != null && mList.size() > 0) {
                    // 设置缓存
                    Gson gson = new Gson();
                    // Uses the same date-based key that loadingData reads.
                    CMApplication.preferences.saveString("hardwareAccessBean" + AbDateUtil.getCurrentDate("yyyy-MM-dd"), gson.toJson(mList));
                    // 适配器
                    adapter = new CommunityHardwareAccessListAdapter(mList, mActivity, 0);
                    listView.setAdapter(adapter);
                } else {
                    ll_no.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // Any failure while binding is only logged, and the empty view stays hidden.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            // Returns false when the progress dialog is dismissed; nothing else is done here.
            return false;
        }
    }


}
