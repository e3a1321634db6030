/*
 * Pays for a group-buy order through the WeChat SDK and moves on to the success screen once the
 * payment is confirmed. Tapping the buy button runs LoadData with state 0, which posts the order
 * number, chosen payment type and price to the server. The reply's data object becomes a PayReq
 * that is sent through the IWXAPI. The shared preference flags payCode and errCode carry the
 * outcome across the trip out of this activity. onResume either opens the success screen at once
 * when errCode is 1, or, when payCode is 1, sets state to 1 and asks the server for the payment
 * result.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public class CommunityGroupBuyPayActivity extends BaseActivity implements View.OnClickListener {
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private CommunityGroupBuyPayActivity mActivity;

    private LinearLayout ll_net;
    private LinearLayout back_layout;
    private TextView title_name;
    private RadioButton rb1;
    private RadioButton rb2;
    private LinearLayout ll_buy;
    private TextView tv_price;

    boolean first = false;
    /**
     * Selects the request LoadData makes and how its reply is read: 0 builds the WeChat payment, 1
     * queries the payment result. The buy click sets 0 and onResume sets 1, each just before
     * calling loadData.
     */
    private int state = 0;
    /**
     * Payment type sent with the pay request: "0" when rb1 is checked, "1" when rb2 is checked. If
     * neither is checked, the previous value is kept, starting at "0".
     */
    private String type="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_groupbuy_pay);
        mActivity = this;
        initViews();
    }

    /**
     * Created in initViews and used in OnTaskDone to send the PayReq, so initViews must have run
     * before any payment is requested.
     */
    private IWXAPI api;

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
        // The same price extra is shown here and sent unchanged to the server with the pay
        // request.
        tv_price.setText(getIntent().getStringExtra("price"));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                // Leaving goes through a confirmation popup whose OK button finishes the activity;
                // cancel only closes the popup.
                showPopueWindow("确定要退出支付吗？");
                break;
            case R.id.ll_buy:
                if(rb1.isChecked()){
                    type="0";
                }
                if (rb2.isChecked()){
                    type="1";
                }
                // Set before the request so that onResume knows a payment was started and queries
                // its result when the activity comes back to the front.
                CMApplication.preferences.saveInt("payCode", 1);
                state = 0;
                loadData();
                break;

        }
    }

    /**
     * Runs LoadData behind a progress dialog. Without a network connection it only shows a toast
     * and makes no request, leaving state as the caller set it.
     */
    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            ThreadWithProgressDialog mThreadProgressDialog = new ThreadWithProgressDialog();
            mThreadProgressDialog.Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    class LoadData implements ThreadWithProgressDialogTask {
        String json1;
        String data;

        @Override
        public boolean TaskMain() {

            if (state == 0) {
                json1 = CMApplication.cRequest.postGroupBuyPay(CMApplication.preferences.getString("token"), getIntent().getStringExtra("orderNo"), type, getIntent().getStringExtra("price"));

            } else if (state == 1) {
                json1 = CMApplication.cRequest.getGroupBuyPayReturn(CMApplication.preferences.getString("token"), getIntent().getStringExtra("orderNo"));

            }

            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (state == 0) {
                    data = new JSONObject(json1).optString("data");
                    JSONObject obj = new JSONObject(data);
                    PayReq req = new PayReq();
                    req.appId = obj.getString("appid");
                    req.partnerId = obj.getString("partnerid");
                    req.prepayId = obj.getString("prepayid");
                    req.nonceStr = obj.getString("noncestr");
                    req.timeStamp = obj.getString("timestamp");
                    req.packageValue = obj.getString("packages");
                    req.sign = obj.getString("sign");
                    req.extData = "app data";
                    // If any required key is missing, getString throws before this call, and the
                    // catch tells the user.
                    api.sendReq(req);
                } else if (state == 1) {
                    data = new JSONObject(json1).optString("data");
                    // The success screen opens only when the reply's code is "200"; any other code
                    // leaves the user on this screen with no message.
                    if ("200".equals(new JSONObject(json1).optString("code")) && data != null) {
                        showToast("支付成功");
                        CMApplication.preferences.saveInt("errCode", 0);
                        Intent intent = new Intent(mActivity, CommunityGroupBuySuccessActivity.class);
                        intent.putExtra("orderNo", getIntent().getStringExtra("orderNo"));
                        intent.putExtra("type", getIntent().getStringExtra("type"));
                        startActivity(intent);
                        finish();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Only a failed payment setup is reported to the user; a failed result query is
                // only logged.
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
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
        // errCode is never set to 1 in this class. When it is 1, both flags are cleared before
        // leaving, so a later resume does not open the success screen again.
        if (CMApplication.preferences.getInt("errCode") == 1) {
            CMApplication.preferences.saveInt("errCode", 0);
            CMApplication.preferences.saveInt("payCode", 0);
            Intent intent = new Intent(mActivity, CommunityGroupBuySuccessActivity.class);
            intent.putExtra("orderNo", getIntent().getStringExtra("orderNo"));
            intent.putExtra("type", getIntent().getStringExtra("type"));
            startActivity(intent);
            finish();
        } else if (CMApplication.preferences.getInt("payCode") == 1) {
            CMApplication.preferences.saveInt("payCode", 0);
            state = 1;
            loadData();

        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    PopupWindow popupWindow;

    /**
     * Shows a centred confirmation popup with the given message and dims the activity window to
     * half alpha while the popup is open.
     */
    private void showPopueWindow(String message) {
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(mActivity, R.layout.dialog_popup_prompt, null);
        TextView popup_dialog_message = (TextView) contentView.findViewById(R.id.popup_dialog_message);
        TextView popup_dialog_button_cancel = (TextView) contentView.findViewById(R.id.popup_dialog_button_cancel);
        TextView popup_dialog_button_ok = (TextView) contentView.findViewById(R.id.popup_dialog_button_ok);
        popup_dialog_message.setText(message);
        popup_dialog_button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons read the popupWindow field, which each call replaces, so they
                // dismiss the popup shown last.
                finish();
                popupWindow.dismiss();
            }
        });
        popup_dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        // Focusable together with outside-touchable lets a tap outside close the popup, which also
        // runs the dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full alpha on every kind of dismissal, whether by button or by an
                // outside tap.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }
}
