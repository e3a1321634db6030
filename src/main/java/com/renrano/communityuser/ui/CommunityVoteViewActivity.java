/*
 * Loads one property survey by the intent's "id", shows its image, title, deadline, participant
 * count and HTML body, and lets the user pick choices and type an answer before submitting. A
 * single task class, loaddata, serves both requests, and the state field picks which one runs: 0
 * fetches the details and 1 posts the vote. onClick collects the chosen candidate ids and the
 * encoded answer, sets state to 1 and starts the task. After a successful post, OnTaskDone sets
 * state back to 0 and fetches again, so the submit controls hide. The post reads the property id
 * from the fetched details, so a submit needs an earlier successful fetch.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityActivityVoteListAdapter;
import com.renrano.communityuser.bean.PropertySurveryModels;
import com.renrano.communityuser.bean.VoteCandidatesModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppListView;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * 物业调查详情：the survey text, its choices (one or several, by checkStatus) and an optional
 * written answer, sent together with postPropertySurvery.
 */
public class CommunityVoteViewActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Kept so the inner task class and the listeners can reach the activity for dialogs, intents
     * and adapters.
     */
    private CommunityVoteViewActivity mActivity;
    private LinearLayout back_layout, ll_net, ll_item;
    private TextView title_name, tv_title, tv_time, tv_number;
    private ImageView img;
    private WebView wv;
    private AppListView listView;
    private EditText et_content;
    private RelativeLayout rl_toupiao;
    private CommunityActivityVoteListAdapter adapter;
    private List<VoteCandidatesModels> dList;
    private PropertySurveryModels propertySurveryModels;
    private String id;
    private String checkStatus;//0只能选一个，1可选多个
    /**
     * Submitting is allowed only when this is exactly "false", so while it is still null before
     * the first fetch, taps on the submit button do nothing.
     */
    private String enrollmentStatus;//true已提交 false未提交
    /**
     * Chosen candidate ids joined by commas, e.g. "3,7"; rebuilt on every submit tap.
     */
    private String ids;
    /**
     * URL-encoded text of et_content, or "" when encoding fails.
     */
    private String answers;
    /**
     * Raw response of the submit request, read by OnTaskDone when state is 1.
     */
    private String json;
    /**
     * Must be set before loadingData, because loaddata reads it when the task runs.
     */
    private int state = 0;//0查询，1提交
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Fixed page head with styles; the survey's content is appended to it as the page body.
     */
    private String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0,minimum-scale=0.5 maximum-scale=2.0, user-scalable=yes\"><meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\"><meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">body {font-family: Arial,\"microsoft yahei\",Verdana; padding: 0; margin:0; font-size:16px; color:#000; background: rgb(255,255,255); overflow-x:hidden; }body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span,li class { -webkit-text-size-adjust: none}h1,h2,h3,h4,h5,h6 { font-weight:normal; }applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {    padding: 0;    margin: 0;    border: none}img {padding:0; margin:0; vertical-align:top; border: none}<li>,<ol>,ul {list-style: none outside none; padding: 0; margin: 0}input[type=text],select {-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none;  font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}body { width:100%;}p { color:#666; line-height:1.6em; margin-bottom:10px;} img { max-width:100%; width:auto !important; height:auto !important; margin-bottom:10px;}</style>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_voteview);
        mActivity = this;
        // initViews chains into initEvents and initActions and then starts the first fetch.
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        img = (ImageView) findViewById(R.id.img);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_number = (TextView) findViewById(R.id.tv_number);
        wv = (WebView) findViewById(R.id.wv);
        listView = (AppListView) findViewById(R.id.lv);
        et_content = (EditText) findViewById(R.id.et_content);
        rl_toupiao = (RelativeLayout) findViewById(R.id.rl_toupiao);
        // Without an id the screen closes at once; the return keeps loadingData from running with
        // a null id.
        if (getIntent().getStringExtra("id") != null) {
            id = getIntent().getStringExtra("id");
        } else {
            showToast("未查到信息！");
            finish();
            return;
        }
        initEvents();
        // Hidden until the first fetch finishes; OnTaskDone shows it.
        ll_item.setVisibility(View.GONE);
        loadingData();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        rl_toupiao.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setSupportZoom(true);
        ws.setLoadWithOverviewMode(true);
        // No cache, so each load shows the current survey content.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDefaultFontSize(40);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this same WebView instead of in another app.
                wv.loadUrl(url);
                return true;
            }
        });
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("物业调查");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_toupiao:
                // With no token the user goes to login, and the current choices stay on this
                // screen.
                if (TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    return;
                }
                // 只有未提交过的调查才能提交
                if ("false".equals(enrollmentStatus)) {
                    // Reset on every tap so ids from an earlier tap do not pile up.
                    ids = "";
                    if (dList != null) {
                        for (int i = 0; i < dList.size(); i++) {
                            if (dList.get(i).isCandidate()) {
                                ids += dList.get(i).getVoteCandidateId() + ",";
                            }
                        }
                    }
                    if ("".equals(ids)) {
                        showToast("请选择");
                        return;
                    }
                    // Drops the trailing comma: "3,7," becomes "3,7".
                    ids = ids.substring(0, ids.length() - 1);
                    try {
                        // UTF-8 form encoding, e.g. "a b" becomes "a+b".
                        answers = URLEncoder.encode(et_content.getText().toString(), "UTF-8");
                    } catch (Exception e) {
                        answers = "";
                    }
                    state = 1;
                    loadingData();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        switch (parent.getId()) {
            case R.id.lv:
                // "0" clears every mark and then marks the tapped row, so exactly one stays
                // chosen; any other value, null included, toggles the tapped row.
                if ("0".equals(checkStatus)) {//只能选一个
                    for (int i = 0; i < dList.size(); i++) {
                        dList.get(i).setCandidate(false);
                    }
                    dList.get(position).setCandidate(true);
                } else {
                    dList.get(position).setCandidate(!dList.get(position).isCandidate());
                }
                // Redraws the rows so the new marks show.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so the offline banner follows the current network state.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    private void loadingData() {
        if (AbAppUtil.isNetworkAvailable(this)) {
            // Offline, only a toast is shown and state keeps its value, so the next call repeats
            // the same request.
            new ThreadWithProgressDialog().Run(mActivity, new loaddata(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * Runs whichever request state selects; TaskMain makes the request and OnTaskDone shows its
     * result.
     */
    class loaddata implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            if (state == 0) {
                propertySurveryModels = CMApplication.cRequest.getPropertySurveryView(
                        CMApplication.preferences.getString("token"), id);
            } else if (state == 1) {
                // 所属物业取自调查详情
                json = CMApplication.cRequest.postPropertySurvery(
                        CMApplication.preferences.getString("token"),
                        propertySurveryModels.getPropertyId(), id, ids, answers);
            }
            // Always true; a null result is handled in OnTaskDone.
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                LoadDialog.dismiss(mActivity);
                if (state == 0) {
                    // Shown even when the fetch returned null; the fields then stay empty.
                    ll_item.setVisibility(View.VISIBLE);
                    if (propertySurveryModels != null) {
                        ImageLoader.getInstance().displayImage(
                                AbConstant.BASEIMG_URL + propertySurveryModels.getImgUrl(), img, mOptions);
                        tv_title.setText(propertySurveryModels.getTitle());
                        tv_time.setText("截止时间：" + propertySurveryModels.getStopTime());
                        tv_number.setText(propertySurveryModels.getAlreadyVoteNum() + "人参与");
                        // With a null base URL, relative links in the content have no base to
                        // resolve against.
                        wv.loadDataWithBaseURL(null, html + propertySurveryModels.getContent(), "text/html", "utf-8", null);

                        enrollmentStatus = propertySurveryModels.getEnrollmentStatus();
                        dList = propertySurveryModels.getCandidates();
                        checkStatus = propertySurveryModels.getCheckStatus();
                        // The adapter gets the choice mode as an int, with 0 (single choice) when
                        // the server sends none.
                        adapter = new CommunityActivityVoteListAdapter(dList, mActivity, checkStatus == null ? 0 : Integer.parseInt(checkStatus));
                        listView.setAdapter(adapter);
                        // 已提交或已结束时不显示提交
                        if ("true".equals(enrollmentStatus) || "2".equals(propertySurveryModels.getActivityStatus())) {
                            rl_toupiao.setVisibility(View.GONE);
                            et_content.setVisibility(View.GONE);
                        } else {
                            rl_toupiao.setVisibility(View.VISIBLE);
                            et_content.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (state == 1) {
                    if (json != null && !json.equals("")) {
                        // optString returns "" for a missing key, so a reply without "code" falls
                        // through to the final toast.
                        String msg = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        // "201" means saved: the details are fetched again so enrollmentStatus
                        // becomes "true" and the submit controls hide, and the answer box is
                        // cleared.
                        if (code.equals("201")) {
                            state = 0;
                            loadingData();
                            et_content.setText("");
                            showToast(msg);
                        } else if (code.equals("403")) {
                            // "403" opens BaseActivity's house popup instead of showing the
                            // message.
                            showPopueWindowHouse();
                        } else {
                            showToast(msg);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }
                }
            } catch (Exception e) {
                // Any failure here, such as JSON that does not parse, is only logged, and the
                // screen stays as it was.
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
