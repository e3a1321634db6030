/*
 * Lets a user reset a forgotten password by phone number. The send-code button validates the phone
 * field, while the submit button validates the phone, code and password fields; each then sets the
 * shared state flag and calls loadData. loadData hands a LoadRegister task to
 * ThreadWithProgressDialog. Its TaskMain sends either the code request or the password reset,
 * depending on state, and keeps the raw reply; OnTaskDone parses that reply and reacts to it. A
 * successful code request starts the TimeCount countdown that locks the send button, and a
 * successful reset opens LoginActivity with the phone number.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;

import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ForgetPwActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone, etCode, etPassword;
    private Button de_login_register, ivSendVerifyCode;
    private ImageView back_layout;
    private ForgetPwActivity mActivity;
    /**
     * Countdown created once in onCreate and started by OnTaskDone after a code is sent.
     */
    private TimeCount time;
    /**
     * Selects which request LoadRegister makes: 2 sends a verification code and 1 submits the
     * reset. It stays 0 until a button passes validation, and it must be set before loadData
     * because TaskMain and OnTaskDone both read it afterwards.
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        mActivity = this;
        // 60000 ms in total with 1000 ms ticks, so the send button stays locked for about sixty
        // seconds and counts down once per second.
        time = new TimeCount(60000, 1000);
        // initViews chains to initEvents and then initActions, so every view is found before its
        // click listener is attached.
        initViews();
    }

    @Override
    protected void initViews() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivSendVerifyCode = (Button) findViewById(R.id.btn_code);
        de_login_register = (Button) findViewById(R.id.de_login_register);
        back_layout = (ImageView) findViewById(R.id.back_layout);
        initEvents();
    }

    @Override
    protected void initEvents() {
        de_login_register.setOnClickListener(this);
        ivSendVerifyCode.setOnClickListener(this);
        back_layout.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                // The network is checked here and again in loadData; when offline, only a toast is
                // shown.
                if (AbAppUtil.isNetworkAvailable(ForgetPwActivity.this)) {
                    // A null Editable is treated as an empty string, so the checks below need no
                    // null test.
                    String phone = etPhone.getText() == null ? "" : etPhone.getText().toString();
                    if (AbStrUtil.isEmpty(phone)) {
                        etPhone.setError("手机号不能为空        ");
                        showToast("手机号不能为空");
                    } else if (!AbStrUtil.isMobileNo(phone)) {
                        etPhone.setError("手机号不正确        ");
                        showToast("手机号不正确");
                    } else {
                        state = 2;
                        loadData();
                    }
                } else {
                    showToast("亲，请检查您的网络设置");
                }
                break;
            case R.id.back_layout:
                finish();
                break;
            case R.id.de_login_register:
                if (AbAppUtil.isNetworkAvailable(ForgetPwActivity.this)) {
                    String phone = etPhone.getText() == null ? "" : etPhone.getText().toString();
                    String code = etCode.getText() == null ? "" : etCode.getText().toString();
                    String password = etPassword.getText() == null ? "" : etPassword.getText().toString();
                    // Checks run in order and stop at the first failure, flagging only that field.
                    // For example, a valid phone with an empty code marks the code field and never
                    // looks at the password.
                    if (AbStrUtil.isEmpty(phone)) {
                        etPhone.setError("手机号不能为空        ");
                        showToast("手机号不能为空");
                    } else if (!AbStrUtil.isMobileNo(phone)) {
                        etPhone.setError("手机号不正确        ");
                        showToast("手机号不正确");
                    } else if (AbStrUtil.isEmpty(code)) {
                        etCode.setError("验证码不能为空        ");
                        showToast("验证码不能为空");
                    } else if (AbStrUtil.isEmpty(password)) {
                        etPassword.setError("密码不能为空        ");
                        showToast("密码不能为空");
                    } else {
                        state = 1;
                        loadData();
                    }

                } else {
                    showToast("亲，请检查您的网络设置");
                }
                break;

        }
    }

    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            // The message is shown as progress text while LoadRegister runs; TaskMain fills json
            // and OnTaskDone reads it.
            new ThreadWithProgressDialog().Run(mActivity, new LoadRegister(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    class LoadRegister implements ThreadWithProgressDialogTask {
        String json, data;

        @Override
        public boolean TaskMain() {

            // The fields are read again at request time rather than reusing the values checked in
            // onClick. Any other state leaves json null, and the method returns true either way.
            if (state == 2) {
                json = CMApplication.cRequest.postCode(etPhone.getText().toString(), "2");
            } else if (state == 1) {
                json = CMApplication.cRequest.putForget(etPhone.getText().toString(), etPassword.getText().toString(), etCode.getText().toString());
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            String message;
            String code;
            try {
                // A null or empty reply does nothing, with no toast and no countdown. Malformed
                // JSON is caught below and only printed.
                if (json != null && !json.equals("")) {
                    data = new JSONObject(json).optString("data");
                    message = new JSONObject(json).optString("message");
                    code = new JSONObject(json).optString("code");
                    if (state == 2) {
                        // Only a code field equal to "201" counts as success; any other value
                        // shows the server's own message.
                        if (code.equals("201")) {
                            time.start();
                            showToast("发送成功");
                        } else {
                            showToast(message);
                        }
                    } else if (state == 1) {
                        if (code.equals("201")) {
                            showToast(message);
                            // The phone number travels to LoginActivity under the "phone" extra.
                            // This activity is not finished here, so it remains on the back stack.
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            intent.putExtra("phone", etPhone.getText().toString());
                            startActivity(intent);
                        } else {
                            showToast(message);
                        }
                    }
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

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            ivSendVerifyCode.setText("重发");
            ivSendVerifyCode.setTextColor(getResources().getColor(R.color.green_00bb2c));
            ivSendVerifyCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick disables the button and greys it; dividing the remaining milliseconds by
            // 1000 truncates, so 59400 ms shows 59.
            ivSendVerifyCode.setClickable(false);
            ivSendVerifyCode.setTextColor(getResources().getColor(R.color.grey_959595));
            ivSendVerifyCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
