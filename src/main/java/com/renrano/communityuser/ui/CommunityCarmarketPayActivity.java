/*
 * Takes the user through paying a donation order with WeChat, using the order number and price
 * from the intent. A tap on the buy bar fetches pay parameters from the server and sends a PayReq
 * through the WeChat API; on the later onResume the server is asked whether the order is paid. One
 * LoadData task serves both requests and picks one by the state field, which onClick sets to 0 and
 * onResume sets to 1 before calling loadData. The payCode and errCode preferences carry the
 * pending payment across the trip to the payment app. A confirmed payment closes the amount screen
 * and this one and opens the success screen.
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

/**
 * 爱心捐款支付：显示金额，选择支付方式后向服务器取微信支付参数并调起微信；回到本界面时向服务器查询订单是否已支付。
 * Started by CommunityCaremarketMoneyActivity with "id", "orderNo" and "price".
 */
public class CommunityCarmarketPayActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Set to this in onCreate; used as the context for tasks, popups and intents.
     */
    private CommunityCarmarketPayActivity mActivity;
    private LinearLayout ll_net;
    private LinearLayout back_layout;
    private TextView title_name;
    /**
     * rb1 selects pay type "0" and rb2 selects "1" when the buy bar is tapped.
     */
    private RadioButton rb1, rb2;
    private LinearLayout ll_buy;
    private TextView tv_price;
    /**
     * Recreated on each back tap; the OK and Cancel listeners dismiss whichever popup this field
     * holds at that moment.
     */
    PopupWindow popupWindow;
    /**
     * Created in initViews from the app id string; it sends the PayReq in OnTaskDone.
     */
    private IWXAPI api;
    /**
     * 0 asks for the WeChat pay parameters, 1 asks whether the order is paid.
     */
    private int state = 0;
    /**
     * Pay type sent with the pay request; it stays "0" when neither button is checked, and rb2
     * wins if both are checked because it is tested last.
     */
    private String type = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_groupbuy_pay);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
        tv_price = (TextView) findViewById(R.id.tv_price);
        // The price is shown exactly as passed in, with no formatting.
        tv_price.setText(getIntent().getStringExtra("price"));
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll_buy.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("支付");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                // The title-bar back asks for confirmation first; the screen closes only through
                // the popup's OK.
                showPopueWindow("确定要退出支付吗？");
                break;
            case R.id.ll_buy:
                if (rb1.isChecked()) {
                    type = "0";
                }
                if (rb2.isChecked()) {
                    type = "1";
                }
                // A payment is now pending: the next onResume asks the server about it, whatever
                // the payment app reports.
                CMApplication.preferences.saveInt("payCode", 1);
                // state has to be set before loadData, because TaskMain reads it to choose which
                // request to make.
                state = 0;
                loadData();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(),
                    "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }


    class LoadData implements ThreadWithProgressDialogTask {
        /**
         * Fields of the task object; each loadData makes a new task, so they start out null.
         */
        String data;
        String jsonResult;

        @Override
        public boolean TaskMain() {
            // TaskMain reads state when it runs, and reads the orderNo extra from the intent again
            // on each call.
            if (state == 0) {
                jsonResult = CMApplication.cRequest.postCaremarketPay(
                        CMApplication.preferences.getString("token"),
                        getIntent().getStringExtra("orderNo"), type);
            } else if (state == 1) {
                jsonResult = CMApplication.cRequest.getCaremarkePayReturn(
                        CMApplication.preferences.getString("token"),
                        getIntent().getStringExtra("orderNo"));
            }
            // Returns true whatever came back; the response is judged in OnTaskDone.
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (state == 0) {
                    // "data" holds the WeChat pay parameters; a missing key throws before the
                    // request is sent, and the user is told.
                    data = new JSONObject(jsonResult).optString("data");
                    String code = new JSONObject(jsonResult).optString("code");
                    // Any code other than "200" shows the server's message and stops there, so no
                    // PayReq is sent.
                    if (!"200".equals(code)) {
                        showToast(new JSONObject(jsonResult).optString("message"));
                        return true;
                    }
                    // data is itself a JSON object held as a string, so it is parsed a second
                    // time.
                    JSONObject json = new JSONObject(data);
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    // The values are copied into the PayReq as strings, unchanged.
                    req.timeStamp = json.getString("timestamp");
                    // The server names this field "packages"; PayReq calls it packageValue.
                    req.packageValue = json.getString("packages");
                    req.sign = json.getString("sign");
                    req.extData = "app data";
                    // sendReq hands the request to the WeChat app and does not wait for the
                    // result; the outcome is checked in onResume when the user comes back.
                    api.sendReq(req);
                } else if (state == 1) {
                    // If the order is not yet paid nothing is shown and both flags are already
                    // cleared, so another check needs another tap on the buy bar.
                    data = new JSONObject(jsonResult).optString("data");
                    // Paid only when the server says code "200" with data "true".
                    if ("200".equals(new JSONObject(jsonResult).optString("code")) && "true".equals(data)) {
                        showToast("支付成功");
                        // Clears errCode once more, on top of the reset done in onResume.
                        CMApplication.preferences.saveInt("errCode", 0);
                        // The amount screen is done with too, so back from the success page does
                        // not return to it.
                        if (CommunityCaremarketMoneyActivity.mActivity != null) {
                            CommunityCaremarketMoneyActivity.mActivity.finish();
                        }
                        Intent intent = new Intent(mActivity, CommunitySuccessActivity.class);
                        startActivity(intent);
                        // finish() comes after startActivity, so the success screen opens and this
                        // screen leaves the stack.
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only the pay-parameter step tells the user about a failure; a failed status
                // check stays silent.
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
        // Only the offline banner depends on inspectNet; the payment check below runs either way.
        if (inspectNet()) {
            ll_net.setVisibility(View.GONE);
        } else {
            ll_net.setVisibility(View.VISIBLE);
        }
        // Back from the payment app, with a reported success (errCode) or a pending payment
        // (payCode), the order is checked with the server. Both flags are cleared first so a
        // second resume does not check again.
        if (CMApplication.preferences.getInt("errCode") == 1 || CMApplication.preferences.getInt("payCode") == 1) {
            CMApplication.preferences.saveInt("errCode", 0);
            CMApplication.preferences.saveInt("payCode", 0);
            // state switches to 1 so the task asks for the order status instead of new pay
            // parameters.
            state = 1;
            // The flags live in preferences, so a flag left set by an earlier visit also triggers
            // a check on the first resume after onCreate.
            loadData();
        }
    }

    private void showPopueWindow(String str) {
        // The popup view is inflated fresh from dialog_popup_prompt each time.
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
                popupWindow.dismiss();
                // OK closes the popup and then the screen; nothing is sent to the server about the
                // order.
                finish();
            }
        });
        cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.dialog);
        // Focusable, so the popup takes input while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Restores full opacity however the popup is closed, whether by OK, Cancel or
                // otherwise.
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // The screen is dimmed while the popup shows; the dismiss listener undoes it.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.5f;
        this.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
