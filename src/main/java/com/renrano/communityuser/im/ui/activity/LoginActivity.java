/*
 * Logs a member in through a chain of background steps, chosen by the state field and run by
 * ThreadWithProgressDialog. The login request (0) returns the app token and the IM token. Those
 * lead to loading the member profile (1), which is saved before the IM client connects; on a
 * successful connect, the houses and groups are loaded (2), and leave then opens the next screen.
 * State 3 is a separate request for an SMS code and starts a 60-second countdown on the code
 * button. Each step sets state and calls loadLogin again from OnTaskDone.
 */
package com.renrano.communityuser.im.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.SealUserInfoManager;
import com.renrano.communityuser.bean.HouseBean;
import com.renrano.communityuser.bean.ImBean;
import com.renrano.communityuser.bean.MemberInfoBean;
import com.renrano.communityuser.fragment.ImFragment;
import com.renrano.communityuser.fragment.SpeakFragment;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.utils.NToast;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.ui.CommunityActivityVoteViewActivity;
import com.renrano.communityuser.ui.CommunityPartybuildVoteViewActivity;
import com.renrano.communityuser.ui.ForgetPwActivity;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.ui.RegisterActivity;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * Login by phone and password, or by phone and SMS code. Extras: "phone" fills the phone in;
 * "type" "2"/"3" with "id" reopens the activity vote or the party vote after login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same object as this; used as the Context inside the inner classes.
     */
    private LoginActivity mActivity;
    /**
     * Editor for the "config" preferences file, where the IM token is written as loginToken.
     */
    private SharedPreferences.Editor editor;

    private EditText etPhone;
    private EditText etPassword;
    private EditText etCode;
    private Button btnCode;
    private Button btnLogin;
    private TextView tvRegister;
    private TextView tvForget;

    private TimeCount time;
    private MemberInfoBean memberInfoBean;
    private List<HouseBean> mHouseList = new ArrayList<>();
    private List<ImBean> mImList = new ArrayList<>();
    /**
     * The push client id, read on each login tap and sent with the login request.
     */
    private String cid = "";
    /**
     * True when the password box is empty, which switches the login request to the SMS-code
     * endpoint.
     */
    private boolean byCode;
    /**
     * Read by both TaskMain and OnTaskDone of the same run, so they branch the same way. onClick
     * resets it before each new run.
     */
    private int state = 0;
    /**
     * The app session token from the login response; it is stored in preferences only after the IM
     * connect succeeds.
     */
    String token;
    /**
     * The IM token from the same response; it is passed to RongIM.connect.
     */
    String ryToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActivity = this;
        editor = getSharedPreferences("config", MODE_PRIVATE).edit();
        // 60 seconds in one-second ticks, used for the SMS resend countdown.
        time = new TimeCount(60000, 1000);
        initViews();
    }

    @Override
    protected void initViews() {
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        etCode = findViewById(R.id.et_code);
        btnCode = findViewById(R.id.btn_code);
        btnLogin = findViewById(R.id.de_login_sign);
        tvRegister = findViewById(R.id.tv_register);
        tvForget = findViewById(R.id.tv_forget);
        // A phone number passed in through the "phone" extra is filled into the box.
        if (getIntent().getStringExtra("phone") != null) {
            etPhone.setText(getIntent().getStringExtra("phone"));
        }
        initEvents();
    }

    @Override
    protected void initEvents() {
        btnCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
    }

    @Override
    public void onClick(View v) {
        String phone = etPhone.getText().toString();
        switch (v.getId()) {
            case R.id.tv_register:
                startActivity(new Intent(mActivity, RegisterActivity.class));
                break;
            case R.id.tv_forget:
                startActivity(new Intent(mActivity, ForgetPwActivity.class));
                break;
            case R.id.btn_code:
                // An invalid number stops here with an error on the field, so no code request is
                // sent.
                if (!AbStrUtil.isMobileNo(phone)) {
                    etPhone.setError("手机号不正确        ");
                    return;
                }
                state = 3;
                loadLogin();
                break;
            case R.id.de_login_sign:
                cid = PushManager.getInstance().getClientid(this);
                if (AbStrUtil.isEmpty(phone)) {
                    showToast("手机号不能为空");
                    return;
                }
                byCode = AbStrUtil.isEmpty(etPassword.getText().toString());
                if (byCode && AbStrUtil.isEmpty(etCode.getText().toString())) {
                    showToast("密码不能为空");
                    return;
                }
                // Each login tap restarts the chain from step 0.
                state = 0;
                loadLogin();
                break;
        }
    }

    private void loadLogin() {
        // With no network, this step is not run and a toast is shown, so a chain already under way
        // stops at this step.
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadLogin(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /** Where the login leads: back to the vote that sent the member here, or a new home. */
    private void leave() {
        // A type of "2" or "3" goes to that vote, carrying the "id" extra. Any other value,
        // including no extra at all, starts MainActivity.
        String type = getIntent().getStringExtra("type");
        Intent intent;
        if ("2".equals(type)) {
            intent = new Intent(mActivity, CommunityActivityVoteViewActivity.class);
            intent.putExtra("id", getIntent().getStringExtra("id"));
        } else if ("3".equals(type)) {
            intent = new Intent(mActivity, CommunityPartybuildVoteViewActivity.class);
            intent.putExtra("id", getIntent().getStringExtra("id"));
        } else {
            intent = new Intent(mActivity, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every screen under the main screen, so
            // back does not return to the screens before login.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    class LoadLogin implements ThreadWithProgressDialogTask {

        /**
         * Response text of steps 0 and 3; steps 1 and 2 write into fields of the activity instead.
         */
        String json;

        @Override
        public boolean TaskMain() {
            // state 0 logs in, 1 loads the member, 2 loads the houses and groups, 3 asks for an SMS code.
            if (state == 0) {
                // byCode picks the SMS-code endpoint or the password endpoint; both send the push
                // client id.
                json = byCode
                        ? CMApplication.cRequest.postCodeLogin(etPhone.getText().toString(), etCode.getText().toString(), cid)
                        : CMApplication.cRequest.postLogin(etPhone.getText().toString(), etPassword.getText().toString(), cid);
            } else if (state == 1) {
                memberInfoBean = CMApplication.cRequest.getUnitMemberinfo(token);
            } else if (state == 2) {
                mHouseList = CMApplication.cRequest.getHouseMine(token);
                mImList = CMApplication.cRequest.getGroup(token);
            } else if (state == 3) {
                json = CMApplication.cRequest.postCode(etPhone.getText().toString(), "3");
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // dismiss is keyed on this activity, so it closes a LoadDialog only if this screen
                // opened it.
                LoadDialog.dismiss(mActivity);
                if (state == 0 || state == 3) {
                    // An empty or missing response ends the chain with a toast.
                    if (json == null || json.equals("")) {
                        NToast.shortToast(mActivity, "亲，没有数据哦");
                        return true;
                    }
                    JSONObject object = new JSONObject(json);
                    String code = object.optString("code");
                    if (state == 3) {
                        // The code request reports success as "201", not "200", and only then does
                        // the countdown start on the button.
                        if (code.equals("201")) {
                            time.start();
                            showToast("发送成功");
                        } else {
                            showToast(object.optString("message"));
                        }
                    } else if (code.equals("200")) {
                        // data arrives as a JSON string nested inside the response, so it is
                        // parsed a second time.
                        JSONObject data = new JSONObject(object.optString("data"));
                        token = data.optString("token");
                        ryToken = data.optString("ryToken");
                        CMApplication.preferences.saveString("videoIntercomAccount", data.optString("videoIntercomAccount"));//视频通话username
                        CMApplication.preferences.saveString("oneUserId", data.optString("oneUserId"));//视频通话userid
                        // token and ryToken are set just above this line because step 1's request
                        // and the IM connect both read them.
                        state = 1;
                        loadLogin();
                    } else {
                        NToast.shortToast(mActivity, object.optString("message"));
                    }
                } else if (state == 1) {
                    // A null profile ends the chain with no message and nothing saved.
                    if (memberInfoBean != null) {
                        CMApplication.preferences.saveString("imghead", memberInfoBean.getImgUrl());
                        CMApplication.preferences.saveString("name", memberInfoBean.getUsername());
                        CMApplication.preferences.saveString("phone", memberInfoBean.getPhone());
                        // 只在主进程中连接融云
                        if (getApplicationInfo().packageName.equals(CMApplication.getCurProcessName(getApplicationContext()))) {
                            // The session is stored only in onSuccess, so a failed connect leaves
                            // no token saved and the app still logged out.
                            RongIM.connect(ryToken, new RongIMClient.ConnectCallback() {
                                @Override
                                public void onTokenIncorrect() {
                                    NToast.shortToast(mActivity, "登录失败");
                                }

                                @Override
                                public void onSuccess(String userId) {
                                    CMApplication.preferences.saveString("token", token);
                                    CMApplication.preferences.saveString("ryToken", ryToken);
                                    CMApplication.preferences.saveString("username", etPhone.getText().toString());
                                    CMApplication.preferences.saveString("userid", userId);
                                    // The IM token is also written to the "config" file as
                                    // loginToken; commit writes it synchronously.
                                    editor.putString("loginToken", ryToken);
                                    editor.commit();
                                    SealUserInfoManager.getInstance().openDB();
                                    // The name and avatar come from the profile saved in step 1;
                                    // the avatar path is appended to BASEIMG_URL.
                                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, CMApplication.preferences.getString("name"),
                                            Uri.parse(AbConstant.BASEIMG_URL + CMApplication.preferences.getString("imghead"))));
                                    // Makes outgoing IM messages carry this user's info along with
                                    // them.
                                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                                    // Step 2 is started from inside the IM callback, after the
                                    // session is saved.
                                    state = 2;
                                    loadLogin();
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    NToast.shortToast(mActivity, "登录失败");
                                }
                            });
                        }
                    }
                } else if (state == 2) {
                    // the member's groups, stored as ImItemFragment stores them after a join
                    if (mImList != null) {
                        for (ImBean imBean : mImList) {
                            // Each group's id becomes its targetId before the list is stored as
                            // JSON.
                            imBean.setTargetId(imBean.getGroupId());
                        }
                        CMApplication.preferences.saveString("imBeanJson", new Gson().toJson(mImList));
                    }
                    // The first house sets the current community. With no house, the stored
                    // community stays as it was, and leave still runs.
                    if (mHouseList.size() > 0) {
                        CMApplication.preferences.saveBoolean("house", true);
                        CMApplication.preferences.saveString("communityId", mHouseList.get(0).getCommunityId());
                        CMApplication.preferences.saveString("communityName", mHouseList.get(0).getPropertyName());
                        // These static markers are reset to 0 together with the community switch.
                        MainActivity.item = 0;
                        ImFragment.first = 0;
                        SpeakFragment.first = 0;
                    }
                    // Reached with or without houses, so every step 2 that completes its work ends
                    // by leaving this screen.
                    leave();
                }
            } catch (Exception e) {
                // Any failure, such as malformed JSON in a response, stops the chain at that step
                // without a message.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

    /**
     * Counts down the SMS resend wait on btnCode; it is started only after the server accepts a
     * code request.
     */
    class TimeCount extends CountDownTimer {//倒计时
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnCode.setText("重发");
            btnCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button stays unclickable while counting. For example, 42500 ms left shows "42秒",
            // because integer division drops the fraction.
            btnCode.setClickable(false);
            btnCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
