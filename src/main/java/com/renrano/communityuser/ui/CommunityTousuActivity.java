/*
 * Collects a complaint and sends it with the stored token through postMimeAdvise, closing the
 * screen when the reply code is 201. A text watcher keeps a length counter beside the box up to
 * date. Either submit control first checks that the text is not empty, then loadingData starts the
 * task behind a progress dialog. TaskMain fills the activity-level json field off the UI thread,
 * and OnTaskDone reads it, showing the server's message whenever the reply parses.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 投诉：填写内容提交给社区（与意见反馈同一接口），提交成功后关闭。
 */
public class CommunityTousuActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Static and set in onCreate; used as the context for the network check and the dialogs.
     */
    public static CommunityTousuActivity mActivity;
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
        setContentView(R.layout.activity_community_tousu);
        mActivity = CommunityTousuActivity.this;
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
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll_fk.setOnClickListener(this);
        tv_fk.setOnClickListener(this);

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the characters after each edit; for example, 37 characters show "37/100".
                // This line only shows the count against 100 and sets no limit itself.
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
        title_name.setText("投诉");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.ll_fk:
            case R.id.tv_fk:
                // A null text counts as empty, so nothing is sent.
                String content = et_content.getText() == null ? "" : et_content.getText().toString();
                if (!AbStrUtil.isEmpty(content)) {
                    loadingData();
                } else {
                    showToast("请填写投诉内容");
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

    private void loadingData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new loaddata(),
                    "亲，正在努力加载...");
        } else {
            // With no network nothing is sent and the text stays in the box.
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * Shared between TaskMain, which writes it, and OnTaskDone, which reads it.
     */
    private String json;

    class loaddata implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            // The content is read from the box when the task runs.
            json = CMApplication.cRequest.postMimeAdvise(
                    CMApplication.preferences.getString("token"),
                    et_content.getText().toString());
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // Dismissed first, before the early return for an empty reply.
                LoadDialog.dismiss(mActivity);
                if (json == null || json.equals("")) {
                    showToast("亲，没有数据哦");
                    return true;
                }
                // Any reply that parses shows its message, failures included; a reply that does
                // not parse goes to the catch and shows no toast.
                String rMsg = new JSONObject(json).optString("message");
                showToast(rMsg);
                // Code "201" is a complaint received; otherwise the text stays for another try.
                if (new JSONObject(json).optString("code").equals("201")) {
                    finish();
                }
            } catch (Exception e) {
                // Only logged, so the screen stays open with the text kept.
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
