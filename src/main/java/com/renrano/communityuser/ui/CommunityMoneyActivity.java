/*
 * Shows the wallet screen with a title, a bill-details label and a back button that closes it. On
 * creation initViews() starts LoadData through ThreadWithProgressDialog with a loading message
 * when the network is up, or shows a toast otherwise. LoadData branches on the state field in both
 * of its steps. In state 1 the done step reads code, message and data from a JSON string, and a
 * code of 201 shows the message and closes the screen.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.R;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import org.json.JSONObject;

public class CommunityMoneyActivity extends BaseActivity implements View.OnClickListener {

    private CommunityMoneyActivity mActivity;
    private LinearLayout ll_net, back_layout;
    private TextView title_name, tv_right;
    /**
     * Picks the branch in both LoadData steps; the value 0 leads to the branch that does nothing.
     */
    private int state = 0;
    private int type = 0;
    PopupWindow popupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        title_name = (TextView) findViewById(R.id.title_name);
        tv_right = (TextView) findViewById(R.id.tv_right);
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setOnClickListener(this);
        back_layout.setVisibility(View.VISIBLE);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("我的钱包");
        tv_right.setText("账单明细");

    }

    @Override
    public void onClick(View v) {
        // Only back_layout is given this listener, so it is the only view that reaches this
        // switch.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

    /**
     * 初始化业务数据
     */
    private void loadData() {
        // Without a network no task runs and only a toast appears.
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        // inspectNet() decides on each resume whether the no-network banner is shown.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    /**
     * 数据请求
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String data;
        /**
         * The string the state-1 done step parses as JSON.
         */
        String json;

        @Override
        public boolean TaskMain() { // 请求网络开始（子线程）
            switch (state) {
                case 0:
                    break;
                case 1:
                    break;
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() { // 请求网络完后（主线程）
            try {
                switch (state) {
                    case 0:
                        break;
                    case 1:
                        // A null or empty json gives the no-data toast; otherwise the message is
                        // always shown, and code 201 also closes the screen while other codes keep
                        // it open.
                        if (json != null && !json.equals("")) {
                            String message = new JSONObject(json).optString("message");
                            String code = new JSONObject(json).optString("code");
                            String obj = new JSONObject(json).optString("data");
                            if (code.equals("201")) {
                                showToast(message);
                                finish();
                            } else {
                                showToast(message);
                            }
                        } else {
                            showToast("亲，没有数据哦");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {// 取消请求（主线程）
            return false;
        }
    }
}
