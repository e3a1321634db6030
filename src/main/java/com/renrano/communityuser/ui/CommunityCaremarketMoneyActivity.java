/*
 * Lets the user pick a preset amount or type one, requires the rb_nan checkbox to be ticked, posts
 * an order with that amount and then opens CommunityCarmarketPayActivity. One task class serves
 * two requests chosen by state: at start, with state 0, it loads the preset amounts into the grid;
 * after a valid confirm sets state to 1, it posts an order. money holds the amount to send: "0" at
 * first, then the first preset, a tapped preset, or typed text, which replaces it on confirm when
 * not empty. A text watcher keeps typed input in a money-like form.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityCaremarketItemAdapter;
import com.renrano.communityuser.bean.CaremarketModels;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;
import com.renrano.communityuser.view.AppGridView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunityCaremarketMoneyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static CommunityCaremarketMoneyActivity mActivity;
    private LinearLayout back_layout, ll_net, ll_bm;//返回
    private TextView title_name, tv_bm, tv_mz;//标题
    private RelativeLayout title;
    private EditText et_money;
    private String json;
    /**
     * Kept as a string and sent as is; it is parsed to a BigDecimal only for the greater-than-zero
     * check.
     */
    private String money = "0";
    private AppGridView gv_img;
    private CommunityCaremarketItemAdapter adapter;
    /**
     * Preset amounts from the server in grid order; onItemClick reads them by position.
     */
    private List<CaremarketModels> caremarketModelsList = new ArrayList<>();
    private CheckBox rb_nan;
    /**
     * Mirrors rb_nan after each click on it; the confirm action refuses to run while this is
     * false.
     */
    private boolean check = false;
    /**
     * 0 loads presets, 1 posts an order; nothing here sets it back to 0, so any later loadingData
     * call posts again.
     */
    private int state = 0;//网络请求状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_caremarketmoney);
        mActivity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        et_money = (EditText) findViewById(R.id.et_money);
        gv_img = (AppGridView) findViewById(R.id.gv_img);
        tv_bm = (TextView) findViewById(R.id.tv_bm);
        ll_bm = (LinearLayout) findViewById(R.id.ll_bm);
        tv_mz = (TextView) findViewById(R.id.tv_mz);
        rb_nan = (CheckBox) findViewById(R.id.rb_nan);
        title = (RelativeLayout) findViewById(R.id.title);
        initEvents();
        // Runs with state still 0, so the first request loads the presets.
        loadingData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initEvents() {

        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        gv_img.setOnItemClickListener(this);
        tv_mz.setOnClickListener(this);
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 删除“.”后面超过2位后的数据
                if (charSequence.toString().contains(".")) {
                    // Example: "12.345" has 3 digits after the dot, so it becomes "12.34" with the
                    // cursor at the end. Each setText here fires this watcher again with the new
                    // text.
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString().subSequence(0,
                                charSequence.toString().indexOf(".") + 3);
                        et_money.setText(charSequence);
                        et_money.setSelection(charSequence.length());
                    }
                }
                // 如果"."在起始位置,则起始位置自动补0
                if (charSequence.toString().trim().substring(0).equals(".")) {
                    // Example: typing a lone "." turns it into "0." with the cursor after the dot.
                    charSequence = "0" + charSequence;
                    et_money.setText(charSequence);
                    et_money.setSelection(2);
                }

                // 如果起始位置为0,且第二位跟的不是".",则无法后续输入
                if (charSequence.toString().startsWith("0")
                        && charSequence.toString().trim().length() > 1) {
                    // Example: "05" is cut back to "0", while "0.5" is kept because its second
                    // character is the dot.
                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                        et_money.setText(charSequence.subSequence(0, 1));
                        et_money.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        rb_nan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check = rb_nan.isChecked();
                if (rb_nan.isChecked()) {
                    // The background shows whether the disclaimer box is ticked.
                    ll_bm.setBackground(getResources().getDrawable(R.drawable.selector_item_btn));
                } else {
                    ll_bm.setBackground(getResources().getDrawable(R.drawable.bg_49c595_4815));
                }
            }
        });

        ll_bm.setOnClickListener(this);
        tv_bm.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("献爱心");
        title.setBackgroundColor(getResources().getColor(R.color.grey_f5f5f5));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;

            case R.id.tv_bm:
            case R.id.ll_bm:
                if (check) {
                    String text = et_money.getText() == null ? "" : et_money.getText().toString();
                    if (!AbStrUtil.isEmpty(text)) {
                        money = text;
                    }
                    // new BigDecimal throws NumberFormatException for text that is not a number,
                    // such as a lone "." left by the watcher's input edge cases. This click
                    // handler treats such text as an invalid amount. Spaces around a preset, as in
                    // "[10, 50]", are left out of the check.
                    BigDecimal p1;
                    try {
                        p1 = new BigDecimal(money.trim());
                    } catch (NumberFormatException e) {
                        showToast("请输入大于0元金额");
                        return;
                    }
                    BigDecimal p2 = new BigDecimal("0");
                    // compareTo ignores scale, so "0.00" counts as zero and is rejected just like
                    // "0", while "0.01" passes.
                    if (p1.compareTo(p2) <= 0) {
                        showToast("请输入大于0元金额");
                        return;
                    }
                    // Switches the task to the order request before starting it.
                    state = 1;
                    loadingData();
                } else {
                    showToast("请勾选同意免责声明");
                }
                break;

            case R.id.tv_mz:
                Intent intent = new Intent(mActivity, DisclaimerActivity.class);
                intent.putExtra("types", "1");
                startActivity(intent);
                break;
            default:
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
            case R.id.gv_img:
                // The preset string goes into money directly; typed text in et_money still
                // replaces it at confirm when not empty.
                money = caremarketModelsList.get(position).getMoney();
                // Passes the chosen index to the adapter, then redraws the grid.
                adapter.setState(position);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void loadingData() {
        if (AbAppUtil.isNetworkAvailable(CommunityCaremarketMoneyActivity.this)) {

            ThreadWithProgressDialog mTwpd = new ThreadWithProgressDialog();
            mTwpd.Run(mActivity, new loaddata(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    class loaddata implements ThreadWithProgressDialogTask {
        @Override
        public boolean TaskMain() {
            // Reads state when the task runs, so state must be set before loadingData is called.
            if (state == 0) {
                json = CMApplication.cRequest.getCaremarketMoney(CMApplication.preferences.getString("token"));
            } else if (state == 1) {
                // The order carries the id extra this screen was started with; the token and
                // community id come from stored preferences.
                json = CMApplication.cRequest.postCaremarketOrder(CMApplication.preferences.getString("token"), money, CMApplication.preferences.getString("communityId"), getIntent().getStringExtra("id"));
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // Each field is read from a new parse of the same text; optString gives an empty
                // string for a missing key.
                String data = new JSONObject(json).optString("data");
                String code = new JSONObject(json).optString("code");
                String message = new JSONObject(json).optString("message");
                if ("200".equals(code)) {
                    if (state == 0) {
                        if (data != null) {
                            // Treats data as a bracketed, comma-separated list. Example:
                            // "[10,50,100]" becomes "10,50,100", then "10", "50" and "100", shown
                            // as "￥10" and so on, with money set to "10".
                            String da = data.substring(1, data.length() - 1);
                            String string[] = da.split(",");
                            if (string.length > 0) {
                                for (int i = 0; i < string.length; i++) {
                                    CaremarketModels caremarketModels = new CaremarketModels();
                                    caremarketModels.setTitle("￥" + string[i]);
                                    caremarketModels.setMoney(string[i]);
                                    // Appended to the existing list, so another preset load would
                                    // add the same presets again.
                                    caremarketModelsList.add(caremarketModels);
                                }
                                money = string[0];
                            }
                            adapter = new CommunityCaremarketItemAdapter(caremarketModelsList, mActivity, 0);
                            gv_img.setAdapter(adapter);
                        }
                    } else if (state == 1) {
                        // On success the order number returned in data goes to the payment screen
                        // with the amount and the id extra.
                        Intent intent = new Intent(mActivity, CommunityCarmarketPayActivity.class);
                        intent.putExtra("id", getIntent().getStringExtra("id"));
                        intent.putExtra("orderNo", data);
                        intent.putExtra("price", money);
                        startActivity(intent);
                    }
                } else {
                    // Any code other than "200" shows the server message; a JSON error is caught
                    // and printed with no toast.
                    showToast(message);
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
