/*
 * Shows the settings screen, from which the user can change their password, clear cached files,
 * open the About screen or log out. initViews finds the views, shows the measured cache size and
 * then starts the LoadData task. It then calls initEvents, which wires the click handlers and
 * calls initActions to set the title. onClick sends each row to its action. The logout row opens a
 * dimmed confirmation popup whose OK handler wipes the stored session, stops the video intercom
 * and the IM connection, and opens LoginActivity.
 */
package com.renrano.communityuser.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleno.talkback.visualintercom.VisualIntercomProxy;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.server.DataCleanManager;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import io.rong.imkit.RongIM;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this instance. It is set in onCreate before initViews runs, so LoadData and the popup
     * listeners can start activities and show dialogs through it.
     */
    private SettingActivity mActivity;
    private LinearLayout back_layout, ll_net;
    private TextView title_name, tv_hc;

    private RelativeLayout rl_1, rl_2, rl_3;
    private Button rl_6;

    /**
     * Selects the branch taken in LoadData. Nothing in this class moves it off 0.
     */
    private int state = 0;

    private int type = 0;

    PopupWindow popupWindow;
    /**
     * Static, and replaced each time the logout prompt opens. The OK and Cancel listeners read it
     * at click time, which is after the assignment near the end of showPopueWindow2, so they
     * dismiss the popup currently on screen.
     */
    static PopupWindow popupWindow2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mActivity = this;
        // initViews goes on to call loadData and initEvents, so every findViewById must run before
        // them.
        initViews();
    }

    @Override
    protected void initViews() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        title_name = (TextView) findViewById(R.id.title_name);
        tv_hc = (TextView) findViewById(R.id.tv_hc);
        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        rl_3 = (RelativeLayout) findViewById(R.id.rl_3);
        rl_6 = (Button) findViewById(R.id.rl_6);

        // The size shown covers the app's external cache directory plus the "communityuser" folder
        // on external storage. Any exception is only printed, and the label keeps its layout text.
        try {
            tv_hc.setText(
                    DataCleanManager.getCacheSize(SettingActivity.this.getExternalCacheDir(), Environment.getExternalStorageDirectory() + "/communityuser").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setOnClickListener(this);
        back_layout.setVisibility(View.VISIBLE);
        rl_1.setOnClickListener(this);
        rl_2.setOnClickListener(this);
        rl_3.setOnClickListener(this);
        rl_6.setOnClickListener(this);

        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("设置");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_1:
                startActivity(new Intent(SettingActivity.this.mActivity, UpdatePwdActivity.class));
                break;
            case R.id.rl_2:
                // Clearing deletes that folder, the external cache and the files directory. The
                // label is then set to "0.0MB" directly rather than measured again.
                DataCleanManager.deleteFolderFile(Environment.getExternalStorageDirectory() + "/communityuser", true);
                DataCleanManager.cleanExternalCache(SettingActivity.this);
                DataCleanManager.cleanFiles(SettingActivity.this);
                showToast("清除成功");
                tv_hc.setText("0.0MB");
                break;
            case R.id.rl_3:
                startActivity(new Intent(SettingActivity.this.mActivity, AboutActivity.class));
                break;
            case R.id.rl_6:
                showPopueWindow2("确定要退出吗？");
                break;
            default:
                break;
        }
    }

// 加载数据
    private void loadData() {
        // With no network, only a toast is shown and LoadData never runs.
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity,
                    new LoadData(),
                    "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }


    public void onResume() {
        super.onResume();
        // ll_net is the no-connection banner. It is checked again each time the screen comes back
        // to the foreground, so it follows network changes made while the user was away.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    /**
     * Divides by 1024 one unit at a time and returns at the first unit where the quotient is below
     * 1, rounded half-up to two decimals. For example, 1536 gives kiloByte 1.5 and megaByte about
     * 0.0015, so the result is "1.50KB". Below 1024 bytes the raw double is appended, so 500 gives
     * "500.0Byte".
     */
    public static String getFormatSize(double size) throws Exception {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // The last unit has no upper bound: 2^41 bytes gives teraBytes 2.0 and "2.00TB".
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    /**
     * A task for ThreadWithProgressDialog. With state at 0, both TaskMain and OnTaskDone only
     * return true, so the progress dialog opens and closes with no other effect.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String json;
        String data;
        @Override
        public boolean TaskMain() {
            if (state == 0) {
            } else if (state == 1) {
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (state == 0) {
                } else if (state == 1) {
                    // In the state 1 branch, a "201" code shows the server message and closes the
                    // screen, and any other code only shows the message. A null or empty json
                    // shows the no-data toast, and a parse failure is only printed.
                    if (json != null && !json.equals("")) {
                        String msg = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        data = new JSONObject(json).optString("data");
                        if (code.equals("201")) {
                            showToast(msg);
                            SettingActivity.this.finish();
                        } else {
                            showToast(msg);
                        }
                    } else {
                        showToast("亲，没有数据哦");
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

    /**
     * Inflates the prompt layout, puts str in as the message and shows it centred. The activity
     * window is dimmed to half alpha until the popup is dismissed.
     */
    private void showPopueWindow2(String str) {
        View view = View.inflate(mActivity, R.layout.dialog_popup_prompt,
                null);
        TextView tv_message = (TextView) view
                .findViewById(R.id.popup_dialog_message);
        TextView cancel = (TextView) view
                .findViewById(R.id.popup_dialog_button_cancel);
        TextView ok = (TextView) view
                .findViewById(R.id.popup_dialog_button_ok);
        tv_message.setText(str);
        ok.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Dismissing first fires the dismiss listener, which restores the window alpha
                // before the screen is left.
                popupWindow2.dismiss();


                CMApplication.preferences.saveString("token", "");
                CMApplication.preferences.saveString("imghead", "");
                CMApplication.preferences.saveString("name", "");
                CMApplication.preferences.saveString("phone", "");
                CMApplication.preferences.saveBoolean("house", false);
                CMApplication.preferences.saveString("ryToken", "");

                // Read before these keys are blanked below. Stopping talk-back needs both the
                // account and the unit code, so it is skipped when either is missing.
                String videoIntercomAccount = CMApplication.preferences.getString("videoIntercomAccount");
                String unitcode = CMApplication.preferences.getString("unitcode");
                if (! TextUtils.isEmpty(videoIntercomAccount) && ! TextUtils.isEmpty(unitcode)) {
                    VisualIntercomProxy.getInstance(SettingActivity.this, videoIntercomAccount, unitcode).stopTalkBack(SettingActivity.this);
                }


                CMApplication.preferences.saveString("imBeanJson", "");

                CMApplication.preferences.saveString("videoIntercomAccount", "");
                CMApplication.preferences.saveString("unitcode", "");

                // MainActivity.tv and item are static. Resetting them here, with the badge showing
                // "0" and hidden and item at 0, keeps the logged-out user's state out of the next
                // MainActivity.
                MainActivity.tv.setText("0");
                MainActivity.tv.setVisibility(View.GONE);
                MainActivity.item = 0;
                RongIM.getInstance().logout();

                // LoginActivity is started before this screen finishes, so the app keeps a screen
                // in front.
                SettingActivity.this.mActivity.startActivity(new Intent(SettingActivity.this.mActivity, LoginActivity.class));
                SettingActivity.this.mActivity.finish();



            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow2.dismiss();
            }
        });

        // The popup is focusable and outside-touchable, so a touch outside it or the back key also
        // dismisses it. Both paths run the same alpha-restoring listener.
        popupWindow2 = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow2.setAnimationStyle(R.style.dialog);
        popupWindow2.setFocusable(true);
        popupWindow2.setOutsideTouchable(true);

        popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // The dimming is applied just before showing. Only the dismiss listener undoes it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow2.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }
}
