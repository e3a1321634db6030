/*
 * Runs the sign-up screen: it checks the phone, nickname, code and password fields, then chains
 * network requests through two task classes that ThreadWithProgressDialog runs. The shared state
 * field picks which request each task sends and which branch handles its reply. LoadRegister
 * checks the phone is free (1), asks for an SMS code (2) and registers (3). A successful
 * registration resets state to 0 and hands over to LoadLogin, which logs in (0), fetches member
 * info (1), connects RongIM, saves the session to preferences and opens MainActivity.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.igexin.sdk.PushManager;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.SealUserInfoManager;
import com.renrano.communityuser.bean.HouseBean;
import com.renrano.communityuser.bean.MemberInfoBean;
import com.renrano.communityuser.fragment.ImFragment;
import com.renrano.communityuser.fragment.SpeakFragment;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.utils.NToast;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so the inner task classes and IM callbacks can use it as their Context.
     */
    private RegisterActivity mActivity;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private ImageView back_layout;
    private Button de_login_register;
    private LinearLayout xieyi;
    private EditText etName;
    private EditText etPassword;
    private EditText etPhone;
    private EditText etCode;

    private Button ivSendVerifyCode;
    private MemberInfoBean memberInfoBean;
    /**
     * Push client id sent with the login request; it is read here at startup and read again on
     * each register click.
     */
    private String cid = "";
    private TimeCount time;//倒计时
    /**
     * Replaced as a whole by the house-list request; an empty list still opens MainActivity, just
     * without saving a community.
     */
    private List<HouseBean> mHouseList = new ArrayList<>();

    /**
     * Step counter shared by both task classes, and each class reads the same numbers differently:
     * in LoadRegister 1, 2 and 3 are phone check, code send and register; in LoadLogin 0, 1 and 2
     * are login, member info and house list.
     */
    private int state = 0;
    /**
     * Filled from the login reply and used in the member-info request, but saved to preferences
     * only after the IM connect succeeds.
     */
    String token;
    String ryToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mActivity = this;
        // The "config" preferences are written only once, when loginToken is stored through editor
        // after a successful IM connect.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        // 60-second countdown with 1-second ticks; it starts only after the server confirms the
        // code was sent.
        time = new TimeCount(60000, 1000);
        initViews();

    }

    @Override
    protected void initViews() {
        etPhone =  findViewById(R.id.et_phone);
        etName =  findViewById(R.id.et_name);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        ivSendVerifyCode =  findViewById(R.id.btn_code);
        de_login_register =  findViewById(R.id.de_login_register);
        xieyi =  findViewById(R.id.xieyi);
        back_layout = findViewById(R.id.back_layout);

        // Reads the push client id now so cid has a value before the first register click.
        cid = PushManager.getInstance().getClientid(this);
        initEvents();

    }

    @Override
    protected void initEvents() {
        de_login_register.setOnClickListener(this);
        ivSendVerifyCode.setOnClickListener(this);
        xieyi.setOnClickListener(this);
        back_layout.setOnClickListener(this);

        initActions();
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        switch (viewId) {
            // Opens the disclaimer screen with types "0".
            case R.id.xieyi:

                Intent intent = new Intent(mActivity,DisclaimerActivity.class);
                intent.putExtra("types","0");
                startActivity(intent);
                break;
            case R.id.back_layout:
                finish();
                break;
            case R.id.btn_code:

                // The code button does not send a code straight away: after the phone passes
                // validation it starts at state 1, and the free-phone check triggers the send.
                if (AbAppUtil.isNetworkAvailable(this)) {
                    String phone = etPhone.getText() == null ? "" : etPhone.getText().toString();
                    if (AbStrUtil.isEmpty(phone)) {
                        etPhone.setError("手机号不能为空        ");
                        return;
                    }

                    if(!AbStrUtil.isMobileNo(phone)) {
                        etPhone.setError("手机号不正确        ");
                        return;
                    }

                    state = 1;
                    loadData();

                } else {
                    showToast("亲，请检查您的网络设置");
                }

                break;
            case R.id.de_login_register:

                // Fields are checked in order: phone, phone format, nickname, code, password. The
                // first failure stops the click. The code field only gets a toast and no inline
                // error.
                if (AbAppUtil.isNetworkAvailable(this)) {
                    String phone = etPhone.getText() == null ? "" : etPhone.getText().toString();
                    String name = etName.getText() == null ? "" : etName.getText().toString();
                    String code = etCode.getText() == null ? "" : etCode.getText().toString();
                    String password = etPassword.getText() == null ? "" : etPassword.getText().toString();
                    cid = PushManager.getInstance().getClientid(this);

                    if (AbStrUtil.isEmpty(phone)) {
                        etPhone.setError("手机号不能为空        ");
                        showToast("手机号不能为空");
                        return;
                    }

                    if(!AbStrUtil.isMobileNo(phone)) {
                        etPhone.setError("手机号不正确        ");
                        showToast("手机号不正确");
                        return;
                    }

                    if (AbStrUtil.isEmpty(name)) {
                        etName.setError("昵称不能为空        ");
                        showToast("昵称不能为空");
                        return;
                    }

                    if (AbStrUtil.isEmpty(code)) {
                        showToast("验证码不能为空");
                        return;
                    }

                    if (AbStrUtil.isEmpty(password)) {
                        etPassword.setError("密码不能为空        ");
                        showToast("密码不能为空");
                        return;
                    }

                    // State 3 makes LoadRegister post the registration with all four fields.
                    state = 3;
                    loadData();

                } else {
                    showToast("亲，请检查您的网络设置");
                }
                break;

        }
    }


    /**
     * Checks the network again because OnTaskDone also calls this method directly to chain the
     * next step.
     */
    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            ThreadWithProgressDialog threadWithProgressDialog = new ThreadWithProgressDialog();
            threadWithProgressDialog.Run(mActivity, new LoadRegister(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * Same as loadData but runs LoadLogin, so the caller must set state to a login step (0, 1 or
     * 2) first.
     */
    private void loadLogin() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            ThreadWithProgressDialog threadWithProgressDialog = new ThreadWithProgressDialog();
            threadWithProgressDialog.Run(mActivity, new LoadLogin(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initActions() {

    }

    /**
     * Returns true without inflating anything, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * One task class serves three requests; it reads state when TaskMain runs, so state must be
     * set before loadData is called.
     */
    class LoadRegister implements ThreadWithProgressDialogTask {

        String data;
        String json;

        @Override
        public boolean TaskMain() {
            // Any other state value leaves json null, and OnTaskDone then shows the no-data toast.
            if (state == 1) {
                json = CMApplication.cRequest.getVaildPhone(etPhone.getText().toString());
            }else if(state==2){
                // Asks the server to send a code to the phone, with type "1".
                json = CMApplication.cRequest.postCode(etPhone.getText().toString(),"1");
            }else if(state==3){
                json = CMApplication.cRequest.postRegister(etPhone.getText().toString(),
                        etName.getText().toString(),
                        etPassword.getText().toString(), etCode.getText().toString());
            }
            // Returns true in every case; a failed request shows up only as a null or empty json.
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (json != null && (!json.equals(""))) {
                    // A reply that is not valid JSON throws here; the catch below only prints the
                    // stack trace, so the user sees no message.
                    data = new JSONObject(json).optString("data");
                    String message = new JSONObject(json).optString("message");
                    String code = new JSONObject(json).optString("code");

                    if (state == 1) {
                        // For the phone check, message "true" means the number is free; that moves
                        // to state 2 and starts a new task to send the code.
                        if("true".equals(message)){
                            state = 2;
                            loadData();
                        }else{
                            showToast("该手机号已经注册过");
                        }
                    }else if(state == 2){
                        // A code of "201" counts as success both for sending the code and for
                        // registering; any other code shows the server's message.
                        if(code.equals("201")){
                            time.start();//倒计时
                            showToast("发送成功");
                        }else{
                            showToast(message);
                        }
                    }else if(state == 3){
                        if(code.equals("201")){
                            // Resetting to 0 before loadLogin is needed because LoadLogin treats 0
                            // as the login request. A full run goes 1 → 2, then 3 → 0 → 1.
                            state = 0;
                            loadLogin();
                        }else{
                            showToast(message);
                        }
                    }

                } else {
                    showToast("亲，没有数据哦");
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

    /**
     * Shows the resend wait on the code button.
     */
    class TimeCount extends CountDownTimer {//倒计时
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Makes the button clickable again, so a new code request goes back through the
            // state-1 phone check.
            ivSendVerifyCode.setText("重发");
            ivSendVerifyCode.setTextColor(getResources().getColor(R.color.green_00bb2c));
            ivSendVerifyCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // The button is disabled on every tick and enabled only when the countdown finishes.
            ivSendVerifyCode.setClickable(false);
            ivSendVerifyCode.setTextColor(getResources().getColor(R.color.grey_959595));
            // Integer division gives whole seconds; for example 45999 ms left shows "45秒".
            ivSendVerifyCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Runs the login chain. Each step's result sets state and calls loadLogin again from
     * OnTaskDone.
     */
    class LoadLogin implements ThreadWithProgressDialogTask {

        String data;
        String json;

        @Override
        public boolean TaskMain() {
            // Step 0 sends phone, password and cid; step 1 uses the token field from the login
            // reply; step 2 reads the token already saved in preferences.
            if (state == 0) {
                json = CMApplication.cRequest.postLogin(etPhone.getText().toString(),etPassword.getText().toString(),cid);
            } else if (state == 1) {
                memberInfoBean = CMApplication.cRequest.getUnitMemberinfo(token);
            }else if (state == 2) {
                mHouseList = CMApplication.cRequest.getHouseMine(CMApplication.preferences.getString("token"));
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // Closes any LoadDialog before handling the result, whatever the step.
                LoadDialog.dismiss(mActivity);
                if (state == 0) {
                    if (json != null && (!json.equals(""))) {
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        data = new JSONObject(json).optString("data");

                        // Login success is "200", unlike the "201" used by the registration steps.
                        // The data field is parsed again as a nested JSON object.
                        if(code.equals("200") ){
                            token = new JSONObject(data).optString("token");
                            ryToken = new JSONObject(data).optString("ryToken");

                            // The video-call account and user id are saved right away, before
                            // member info or the IM connect.
                            CMApplication.preferences.saveString("videoIntercomAccount", new JSONObject(data).optString("videoIntercomAccount"));//视频通话username
                            CMApplication.preferences.saveString("oneUserId", new JSONObject(data).optString("oneUserId"));//视频通话userid

                            // State 1 makes the next LoadLogin run fetch member info with the
                            // token just read.
                            state = 1;
                            loadLogin();

                        }else {
                            NToast.shortToast(mActivity, message);
                        }
                    } else {
                        NToast.shortToast(mActivity, "亲，没有数据哦");
                    }

                } else if (state == 1) {

                    // A null member info ends the chain here with no message, and the user stays
                    // on this screen.
                    if (memberInfoBean != null) {
                        CMApplication.preferences.saveString("imghead", memberInfoBean.getImgUrl());
                        CMApplication.preferences.saveString("name", memberInfoBean.getUsername());
                        CMApplication.preferences.saveString("phone", memberInfoBean.getPhone());

                        // 只在主进程中连接融云
                        if (getApplicationInfo().packageName.equals(CMApplication.getCurProcessName(getApplicationContext()))) {
                            // Connects with ryToken from the login reply. Only onSuccess saves the
                            // session and leaves this screen.
                            RongIM.connect(ryToken, new RongIMClient.ConnectCallback() {
                                //token过期或者不正确。
                                @Override
                                public void onTokenIncorrect() {
                                }

                                @Override
                                public void onSuccess(String userId) {
                                    Log.d("LoginActivity", "--onSuccess" + userId);
                                    // The session token, IM token, phone as username and the IM
                                    // user id are saved only once the connect succeeds.
                                    CMApplication.preferences.saveString("token", token);
                                    CMApplication.preferences.saveString("ryToken", ryToken);
                                    CMApplication.preferences.saveString("username", etPhone.getText().toString());
                                    CMApplication.preferences.saveString("userid", userId);

                                    // loginToken is copied from the ryToken just saved, and
                                    // committed only after openDB.
                                    editor.putString("loginToken",CMApplication.preferences.getString("ryToken"));
                                    SealUserInfoManager.getInstance().openDB();
                                    editor.commit();

                                    // The IM user's avatar URL is BASEIMG_URL followed by the
                                    // saved imghead path.
                                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId,CMApplication.preferences.getString("name"),
                                            Uri.parse(AbConstant.BASEIMG_URL+CMApplication.preferences.getString("imghead"))));
                                    RongIM.getInstance().setMessageAttachedUserInfo(true);

                                    startActivityForResult(new Intent(mActivity, MainActivity.class), 1);
                                    finish();
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    NToast.shortToast(mActivity, "登录失败");
                                }
                            });
                        }

                    }

                } else if (state == 2) {

                    // When houses exist, the first house's community id and name are saved and the
                    // static MainActivity.item, ImFragment.first and SpeakFragment.first are reset
                    // to 0. Both branches then open MainActivity.
                    if (mHouseList.size() > 0) {
                        CMApplication.preferences.saveBoolean("house", true);
                        CMApplication.preferences.saveString("communityId", mHouseList.get(0).getCommunityId());
                        CMApplication.preferences.saveString("communityName", mHouseList.get(0).getPropertyName());
                        MainActivity.item = 0;
                        ImFragment.first = 0;
                        SpeakFragment.first = 0;
                        startActivityForResult(new Intent(mActivity, MainActivity.class), 1);
                        finish();
                    } else {
                        startActivityForResult(new Intent(mActivity, MainActivity.class), 1);
                        finish();
                    }
                }

            } catch (JSONException e) {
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
