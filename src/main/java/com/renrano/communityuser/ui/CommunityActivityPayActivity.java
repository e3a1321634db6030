/*
 * Runs a payment screen for an order whose number and price arrive as intent extras. On the buy
 * click it asks the server for payment parameters and hands them to the payment app. When the
 * activity resumes afterwards, it asks the server whether the order was paid. The state field
 * picks which request LoadData makes. The preference flags payCode and errCode link the buy click
 * to the check in onResume. A confirmed payment opens CommunitySuccessActivity and closes this
 * screen, and the back button asks for confirmation in a popup that dims the window.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class CommunityActivityPayActivity extends BaseActivity implements
        View.OnClickListener {
    private CommunityActivityPayActivity mActivity;
    private LinearLayout ll_net;
    private LinearLayout back_layout;
    private TextView title_name;
    private RadioButton rb1, rb2;
    private LinearLayout ll_buy;
    private TextView tv_price;
    PopupWindow popupWindow;
    private IWXAPI api;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Picks what LoadData requests and how it reads the reply: 0 fetches payment parameters, 1
     * checks whether the order was paid. It is set right before each loadData call because the
     * task reads it when it runs.
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_groupbuy_pay);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        // onCreate creates the API here, before any click can reach sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setText(getIntent().getStringExtra("price"));
        // initViews calls initEvents, which calls initActions, so the listeners are attached only
        // after every view above is found.
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll_buy.setOnClickListener(this);
        first = true;
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("支付");
    }

    /**
     * The payment kind sent with postActivityPay: "0" by default or when rb1 is checked, "1" when
     * rb2 is checked. If neither is checked, the previous value stays.
     */
    private String type = "0";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                showPopueWindow("确定要退出支付吗？");
                break;
            case R.id.ll_buy:
                if (rb1.isChecked()) {
                    type = "0";
                }
                if (rb2.isChecked()) {
                    type = "1";
                }
                // Saved before the request so onResume knows a payment may be pending. For
                // example: click, payCode becomes 1, payment app opens, user returns, onResume
                // sees 1 and runs the check with state 1.
                CMApplication.preferences.saveInt("payCode", 1);
                state = 0;
                loadData();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // With no network only a toast appears; no request is made and state keeps the value just
        // set.
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(),
                    "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }


    /**
     * TaskMain stores the raw server reply in jsonResult and OnTaskDone parses it. Both branch on
     * the outer state field, so it must not change between the two calls.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String data;
        String jsonResult;

        @Override
        public boolean TaskMain() {
            if (state == 0) {
                jsonResult = CMApplication.cRequest.postActivityPay(
                        CMApplication.preferences.getString("token"),
                        getIntent().getStringExtra("orderNo"), type);
            } else if (state == 1) {
                jsonResult = CMApplication.cRequest.getPayReturn(
                        CMApplication.preferences.getString("token"),
                        getIntent().getStringExtra("orderNo"));
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // In state 0 the "data" field is itself a JSON string carrying the payment
                // parameters; a missing key makes getString throw, so no request is sent and the
                // user is told.
                if (state == 0) {
                    // optString gives "" for a missing key, and new JSONObject("") throws, so a
                    // reply without data also reaches the catch below.
                    data = new JSONObject(jsonResult).optString("data");
                    JSONObject json = new JSONObject(data);
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("packages");
                    req.sign = json.getString("sign");
                    req.extData = "app data";
                    // The payment result is not read here. It is checked on the server when
                    // onResume runs again with payCode set.
                    api.sendReq(req);
                } else if (state == 1) {
                    data = new JSONObject(jsonResult).optString("data");
                    // Success needs code "200" and data exactly "true". For example,
                    // {"code":200,"data":"true"} passes because optString turns 200 into "200". A
                    // reply with data "false" leaves the screen as it is with no message.
                    if ("200".equals(new JSONObject(jsonResult).optString("code")) && data != null && "true".equals(data)) {
                        showToast("支付成功");
                        CMApplication.preferences.saveInt("errCode", 0);
                        Intent intent = new Intent(mActivity, CommunitySuccessActivity.class);
                        startActivity(intent);
                        // Finishing keeps the back button from returning to this payment screen
                        // after success.
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // In the verification step a parse error only prints the stack trace; the toast is
                // shown just for the step that fetches parameters.
                if (state == 0) {
                    showToast("获取支付信息失败，请重试");
                }
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (inspectNet()) {
            ll_net.setVisibility(View.GONE);
        } else {
            ll_net.setVisibility(View.VISIBLE);
        }
        // On return from the payment app: whether it reported success or a
        // payment is pending (payCode), the payment is verified with the server.
        int payCode = CMApplication.preferences.getInt("payCode");
        // Both flags are cleared before loading so a later resume does not repeat the check for
        // the same payment.
        if (CMApplication.preferences.getInt("errCode") == 1 || payCode == 1) {
            CMApplication.preferences.saveInt("errCode", 0);
            CMApplication.preferences.saveInt("payCode", 0);
            state = 1;
            loadData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dims the window to half opacity while a two-button prompt is shown. The dismiss listener
     * restores full opacity, whether the popup closes by cancel, by ok or by a touch outside.
     */
    private void showPopueWindow(String str) {
        View view = View.inflate(mActivity, R.layout.dialog_popup_prompt, null);
        TextView message = (TextView) view
                .findViewById(R.id.popup_dialog_message);
        TextView cacel = (TextView) view
                .findViewById(R.id.popup_dialog_button_cancel);
        TextView ok = (TextView) view.findViewById(R.id.popup_dialog_button_ok);
        message.setText(str);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ok closes the whole activity, abandoning the payment, and also dismisses the
                // popup so the window opacity is reset.
                CommunityActivityPayActivity.this.finish();
                popupWindow.dismiss();
            }
        });
        cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Each call replaces the popupWindow field. The button listeners read that field when
        // clicked, so they dismiss the popup built last.
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        // Together with setFocusable, this makes a tap outside the popup dismiss it, which also
        // runs the opacity reset.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.5f;
        this.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    boolean first = false;
}
