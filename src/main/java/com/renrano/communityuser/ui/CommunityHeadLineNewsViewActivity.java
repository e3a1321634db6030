/*
 * Fetches one headline article by the intent's id on a background task and shows its title,
 * source, time and HTML body. initViews hides the item area and starts the load, then initEvents
 * sets up the WebView and the back button. OnTaskDone fills the views only when a model came back;
 * otherwise it shows a no-data toast and the area stays hidden. onResume only toggles the offline
 * banner and never reloads.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.HeadLineNewsModels;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

/**
 * 头条文章详情：title, source, time and the HTML body of the article whose id the headline list
 * sends as "id".
 */
public class CommunityHeadLineNewsViewActivity extends BaseActivity implements View.OnClickListener {

    private CommunityHeadLineNewsViewActivity mActivity;
    private LinearLayout back_layout, ll_net, ll_item;
    private TextView title_name, tv_title, tv_source, tv_time;
    private WebView wv;
    /**
     * Written by TaskMain and read by OnTaskDone; null means nothing came back.
     */
    private HeadLineNewsModels headLineNewsModels;
    /**
     * Head and stylesheet put in front of the article HTML; images are held to at most 100% width
     * with automatic height.
     */
    private String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0,minimum-scale=0.5 maximum-scale=2.0, user-scalable=yes\"><meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\"><meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">body {font-family: Arial,\"microsoft yahei\",Verdana; padding: 0; margin:0; font-size:16px; color:#000; background: rgb(255,255,255); overflow-x:hidden; }body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span,li class { -webkit-text-size-adjust: none}h1,h2,h3,h4,h5,h6 { font-weight:normal; }applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {    padding: 0;    margin: 0;    border: none}img {padding:0; margin:0; vertical-align:top; border: none}<li>,<ol>,ul {list-style: none outside none; padding: 0; margin: 0}input[type=text],select {-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none;  font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}body { width:100%;}p { color:#666; line-height:1.6em; margin-bottom:10px;} img { max-width:100%; width:auto !important; height:auto !important; margin-bottom:10px;}</style>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_headlinenewsview);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_source = (TextView) findViewById(R.id.tv_source);
        tv_time = (TextView) findViewById(R.id.tv_time);
        wv = (WebView) findViewById(R.id.wv);
        // Hidden until an article arrives, so a failed load leaves only the title bar and the
        // toast.
        ll_item.setVisibility(View.GONE);
        // The load starts before initEvents sets the WebView options; the body goes into the
        // WebView only later, in OnTaskDone.
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setSupportZoom(true);
        ws.setLoadWithOverviewMode(true);
        // With no cache, pages followed from links are fetched fresh each time.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDefaultFontSize(40);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL, whatever its scheme, opens in this WebView, and returning true keeps
                // other apps from receiving it.
                wv.loadUrl(url);
                return true;
            }
        });
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("壹点头条");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the banner is updated here; the article loaded in initViews is not fetched again.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    class LoadData implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            // No token is sent; the article is looked up by its id alone.
            headLineNewsModels = CMApplication.cRequest.postCommennewsContent(getIntent().getStringExtra("id"));
            // Returns true whatever came back; a null model is handled in OnTaskDone.
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (headLineNewsModels == null) {
                    showToast("亲，没有数据哦");
                } else {
                    ll_item.setVisibility(View.VISIBLE);
                    tv_title.setText(headLineNewsModels.getTitle());
                    tv_source.setText(headLineNewsModels.getSource());
                    tv_time.setText(headLineNewsModels.getTimestr());
                    // With a null base URL, relative links in the body have nothing to resolve
                    // against.
                    wv.loadDataWithBaseURL(null, html + headLineNewsModels.getContent(), "text/html", "utf-8", null);
                }
            } catch (Exception e) {
                // A failure while filling the views is only printed; fields set before it keep
                // their values.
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
