/*
 * Collects a free-text description and a mobile number and posts them as one of two request kinds,
 * picked by the "type" intent extra. onCreate calls initViews, which resolves the views and sets
 * state; initViews then calls initEvents to wire listeners, and initEvents calls initActions to
 * set the title. A submit click checks the network and the inputs, shows LoadDialog and runs
 * LoadData. LoadData's TaskMain posts to the call that matches state, and OnTaskDone dismisses the
 * dialog, shows the server message and closes the screen on success. The state field, set once,
 * drives the hint, the title and both task steps.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;

import org.json.JSONObject;

public class CommunityGroupbuySubmitActivity extends BaseActivity implements View.OnClickListener {
    // 控件
    private LinearLayout back_layout, ll_net;
    private TextView title_name;
    private EditText et_remark, et_phone;
    private TextView tv_size;
    // Activity
    private CommunityGroupbuySubmitActivity mActivity;
    private RelativeLayout rl_submit;
    /**
     * Stays 0 until initViews runs and is then 1 or 2; the request and response steps in LoadData
     * act only on 1 or 2.
     */
    private int state = 0;
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_groupbuy_add);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        // 控件
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        et_remark = (EditText) findViewById(R.id.et_remark);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_size = (TextView) findViewById(R.id.tv_size);
        rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
        // state
        String type = getIntent().getStringExtra("type");
        // Only the exact string "1" gives state 1; any other value, including a missing extra
        // (null), gives state 2.
        if ("1".equals(type)) {
            state = 1;
        } else {
            state = 2;
        }
        et_remark.setHint(state == 1 ? "说一说想团点什么吧~" : "说一说想供应点什么吧~");
        // 初始化
        initEvents();
    }


    @Override
    protected void initEvents() {
        // 点击事件
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        rl_submit.setOnClickListener(this);
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the full current length, e.g. 37 characters gives "37/100"; the 100 is
                // only displayed and is not enforced here.
                tv_size.setText(et_remark.getText().length() + "/100");
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        initActions();
    }

    @Override
    protected void initActions() {
        // 根据类型设置标题
        title_name.setText(state == 1 ? "我想团" : "我想供");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_submit:
                if (AbAppUtil.isNetworkAvailable(this)) {
                    // 先判断参数是否正确
                    String str_remark = et_remark.getText() == null ? "" : et_remark.getText().toString();
                    String str_phone = et_phone.getText() == null ? "" : et_phone.getText().toString();
                    if (AbStrUtil.isEmpty(str_remark)) {
                        showToast("请填写描述");
                        return;
                    }
                    if (AbStrUtil.isEmpty(str_phone)) {
                        showToast("请填写手机号");
                        return;
                    }
                    // The format check runs after the emptiness check, so a blank number gets its
                    // own message.
                    if (!AbStrUtil.isMobileNo(str_phone)) {
                        showToast("请填写正确的手机号");
                        return;
                    }
                    // This dialog is dismissed as the first step of LoadData.OnTaskDone.
                    LoadDialog.show(mActivity);
                    loadData();
                } else {
                    showToast("亲，请检查您的网络设置");
                }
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
    public void onStop() {
        super.onStop();
    }

    // 加载数据
    private void loadData() {
        // 前提是有网络
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * TaskMain stores the raw response in json and OnTaskDone parses it, so OnTaskDone depends on
     * TaskMain having run first.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String json;
        String data;

        @Override
        public boolean TaskMain() {
            if (state == 1) {
                // Token and communityId come from stored preferences; the remark and phone are
                // read again from the same fields that onClick validated.
                json = CMApplication.cRequest.postGroupBuyConsume(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), et_remark.getText().toString(), et_phone.getText().toString());
            } else if (state == 2) {
                json = CMApplication.cRequest.postGroupBuySupplier(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), et_remark.getText().toString(), et_phone.getText().toString());
            }
            // Returns true whatever the response; failures are handled only in OnTaskDone.
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                LoadDialog.dismiss(mActivity);
                String message;
                if (state == 1) {
                    // A null or empty response shows a toast and leaves the form open.
                    if (json == null || json.equals("")) {
                        showToast("亲，没有数据哦");
                    } else {
                        message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        data = new JSONObject(json).optString("data");

                        // Only code "201" closes the screen; any other code just shows the server
                        // message and keeps the input, so the user can resubmit.
                        if (code.equals("201")) {
                            showToast(message);
                            finish();
                        } else {
                            showToast(message);
                        }
                    }
                } else if (state == 2) {
                    if (json == null || json.equals("")) {
                        showToast("亲，没有数据哦");
                    } else {
                        message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        data = new JSONObject(json).optString("data");

                        if (code.equals("201")) {
                            showToast(message);
                            finish();
                        } else {
                            showToast(message);
                        }
                    }
                }


            } catch (Exception e) {
                // Malformed JSON throws from the JSONObject constructor and lands here, so no
                // message is shown; the dialog was already dismissed at the top of the try.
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
