/*
 * Collects free-text feedback, shows a live "n/100" character count, and posts the text with the
 * saved token. The submit row or its label first checks that the text is not empty, then
 * loadingData runs a loaddata task under a progress dialog. The task stores the raw response in
 * json, and OnTaskDone shows the response message, clearing the input when the code is "201".
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * 意见反馈
 */
public class CommunityAdviseActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener {

    /**
     * Set in onCreate and used as the Context for the task runner and the loading dialog.
     */
    public static CommunityAdviseActivity mActivity;
    private LinearLayout back_layout;
    private TextView title_name;
    private LinearLayout ll_net;
    private EditText et_content;
    private TextView tv_size;
    private TextView tv_fk;
    private LinearLayout ll_fk;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_advise);
        mActivity = CommunityAdviseActivity.this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_size = (TextView) findViewById(R.id.tv_size);
        tv_fk = (TextView) findViewById(R.id.tv_fk);
        ll_fk = (LinearLayout) findViewById(R.id.ll_fk);
        initEvents();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll_fk.setOnClickListener(this);
        tv_fk.setOnClickListener(this);

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole current text, e.g. 12 characters shows "12/100"; the count is
                // shown here but no limit is applied.
                tv_size.setText(et_content.getText().length() + "/100");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        initActions();
    }


    @Override
    protected void initActions() {
        title_name.setText("意见反馈");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                CommunityAdviseActivity.this.finish();
                break;
            case R.id.ll_fk:
            case R.id.tv_fk:
                // A null Editable is taken as empty text; AbStrUtil.isEmpty decides what counts as
                // empty, and only non-empty text starts a request.
                String content = et_content.getText() == null ? "" : et_content.getText().toString();
                if (!AbStrUtil.isEmpty(content)) {
                    loadingData();
                } else {
                    showToast("请填写意见反馈");
                }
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
        }
    }


    private void loadingData() {
        // Without a network no task starts and only a toast is shown.
        if (AbAppUtil.isNetworkAvailable(CommunityAdviseActivity.this))//判断网络
        {
            ThreadWithProgressDialog tpd = new ThreadWithProgressDialog();
            tpd.Run(CommunityAdviseActivity.mActivity, new loaddata(),
                    "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }


    private String json;

    class loaddata implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            // Reads the field when the task runs, so the text sent is what et_content holds at
            // that moment.
            json = CMApplication.cRequest
                    .postMimeAdvise(CMApplication.preferences
                                    .getString("token"),
                            et_content.getText().toString()
                    );
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // Closes the loading dialog before any result is checked, so it closes on every
                // path, errors included.
                LoadDialog.dismiss(mActivity);
                // A null or empty response ends here with a toast and leaves the input as it is.
                if (json == null || json.equals("")) {
                    showToast("亲，没有数据哦");
                    return true;
                }

                // The message field is shown on both outcomes; only code "201" also clears the
                // input for a new entry.
                String rMsg = new JSONObject(json).optString("message");
                if (new JSONObject(json).optString("code").equals("201")) {
                    showToast(rMsg);
                    et_content.setText("");
                } else {
                    showToast(rMsg);
                }
            } catch (Exception e) {
                // A response that is not valid JSON is printed here and nothing else happens.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            // 回调函数，被取消
            return false;
        }
    }


}
