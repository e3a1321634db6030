/*
 * Password change screen that checks the phone, old password, new password and confirmation, then
 * submits them through the LoadRegister background task. initViews, initEvents and initActions run
 * as a chain from onCreate, so the views are bound before listeners attach. On a response with
 * code "201" it shows the server message and closes; any other code shows the message and leaves
 * the form open. onResume shows or hides the no-network bar.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Context handed to the progress-dialog task in loadData.
     */
    private UpdatePwdActivity mActivity;
	private Button de_login_register;
	private EditText etPhone,etPassword,etPassword1,etPassword2;

	private LinearLayout back_layout,ll_net;
	private TextView title_name;
	private int state=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
        mActivity = this;
        initViews();
	}

	/**
	 * Runs first in the chain and calls initEvents, which in turn calls initActions.
	 */
	@Override
	protected void initViews() {

		etPhone = (EditText) findViewById(R.id.et_phone);
		etPassword = (EditText) findViewById(R.id.et_password);
		etPassword1 = (EditText) findViewById(R.id.et_password_);
		etPassword2 = (EditText) findViewById(R.id.et_password1_);
		de_login_register = (Button) findViewById(R.id.de_login_register);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		title_name = (TextView) findViewById(R.id.title_name);
		initEvents();
	}

	@Override
	protected void initEvents() {
		de_login_register.setOnClickListener(this);
		back_layout.setOnClickListener(this);
		back_layout.setVisibility(View.VISIBLE);
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("修改密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_layout:
				finish();
				break;
			case R.id.de_login_register:
				// The network is checked before any validation, so with no network only the
				// network toast appears.
				if (AbAppUtil.isNetworkAvailable(this)) {

                // A null Editable is treated as an empty string so the checks below never see
                // null.
                String phone = etPhone.getText() == null ? "" : etPhone.getText().toString();
                String old_pass = etPassword.getText() == null ? "": etPassword.getText().toString();
                String new_pass = etPassword1.getText() == null ? "" : etPassword1.getText().toString();
                String new_pass1 = etPassword2.getText() == null ? "" : etPassword2.getText().toString();

				// The checks run in order and stop at the first failure, which sets an error on
				// that field, shows a toast and returns; with both phone and old password empty,
				// only the phone error appears.
				if (AbStrUtil.isEmpty(phone)) {
					etPhone.setError("手机号不能为空        ");
					showToast("手机号不能为空");
					return;
				}
				if (!AbStrUtil.isMobileNo(phone)) {
					etPhone.setError("手机号不正确        ");
					showToast("手机号不正确");
					return;
				}
				if (AbStrUtil.isEmpty(old_pass)) {
					etPassword.setError("原密码不能为空        ");
					showToast("原密码不能为空");
					return;
				}
				if (AbStrUtil.isEmpty(new_pass)) {
					etPassword1.setError("新密码不能为空        ");
					showToast("新密码不能为空");
					return;
				}
				if (AbStrUtil.isEmpty(new_pass1)) {
					etPassword2.setError("确认密码不能为空        ");
					showToast("确认密码不能为空");
					return;
				}
				// The confirmation must match the new password exactly, character for character.
				if (!new_pass1.equals(new_pass)) {
					etPassword2.setError("确认密码与新密码不一致        ");
					showToast("确认密码与新密码不一致");
					return;
				}
			state=1;
			loadData();
		} else {
			showToast("亲，请检查您的网络设置");
		}
                break;
        }
    }

    /**
     * Checks the network again before starting the task, and shows the same toast on failure.
     */
    private void loadData() {

        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity,new LoadRegister(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * 判断网络是否连接
     */
    
	@Override
	protected void onResume() {
		super.onResume();
		// The banner is shown when BaseActivity's inspectNet reports no connection and hidden
		// otherwise.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


/**
 * 提交修改密码
 */
class LoadRegister implements ThreadWithProgressDialogTask {

    String data;
    String json;


    @Override
    public boolean TaskMain() {

        // Reads the fields at run time and sends them in the order token, phone, new password, old
        // password.
        json = CMApplication.cRequest.putMimePass(CMApplication.preferences.getString("token"),etPhone.getText().toString(),etPassword1.getText().toString(),etPassword.getText().toString());
        return true;
    }

    @Override
    public boolean OnTaskDone() {

        try {
            // An empty or null response shows nothing and leaves the screen open.
            if (json != null && !json.equals("")) {
                data = new JSONObject(json).optString("data");
                String message = new JSONObject(json).optString("message");
                String code = new JSONObject(json).optString("code");
                // Only code "201" closes the screen; for other codes the message is shown so the
                // user can correct the input.
                if(code.equals("201")) {
                    showToast(message);
                    finish();
                }else {
                    showToast(message);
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
}
