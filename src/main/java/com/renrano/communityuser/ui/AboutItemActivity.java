/*
 * Shows one about-text page: onCreate sets up the WebView, starts loading, then wires the title
 * and back button. The load runs getMimeAbout with the "type" extra behind a progress dialog,
 * keeps the reply in json, and on the main thread takes its "data" field as HTML, prefixed by a
 * fixed head and style block. onResume only toggles the no-network banner.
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
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import org.json.JSONObject;

/**
 * One "about" text (getMimeAbout), titled by the "name" extra, chosen by the "type" extra; e.g.
 * the group-buy screens open "团购玩法" with type "7".
 */
public class AboutItemActivity extends BaseActivity implements View.OnClickListener {

    private AboutItemActivity mActivity;
    private LinearLayout back_layout, ll_net;
    private TextView title_name;
    private WebView web_content;
    /**
     * Written by TaskMain on the worker thread and read by OnTaskDone on the main thread after the
     * handler post.
     */
    private String json;
    /**
     * Page head and styles put before every fetched body; its viewport and image rules fit content
     * to the screen width.
     */
    private String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0,minimum-scale=0.5 maximum-scale=2.0, user-scalable=yes\"><meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\"><meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">body {font-family: Arial,\"microsoft yahei\",Verdana; padding: 0; margin:0; font-size:16px; color:#000; background: rgb(255,255,255); overflow-x:hidden; }body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span,li class { -webkit-text-size-adjust: none}h1,h2,h3,h4,h5,h6 { font-weight:normal; }applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {    padding: 0;    margin: 0;    border: none}img {padding:0; margin:0; vertical-align:top; border: none}<li>,<ol>,ul {list-style: none outside none; padding: 0; margin: 0}input[type=text],select {-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none;  font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}body { width:100%;}p { color:#666; line-height:1.6em; margin-bottom:10px;} img { max-width:100%; width:auto !important; height:auto !important; margin-bottom:10px;}</style>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_item);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        web_content = (WebView) findViewById(R.id.web_content);
        WebSettings webSettings = web_content.getSettings();
        // Script, zoom, wide viewport and overview mode let fetched pages run scripts and scale to
        // the screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        web_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Loading starts before initEvents, so the title is set while the request is already under
        // way.
        loadingData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        // A missing "name" extra gives null, and the title then shows empty.
        title_name.setText(getIntent().getStringExtra("name"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return to the screen, while the page itself is loaded only once, in
        // onCreate.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    private void loadingData() {
        // Without a network no request is made; the page stays blank and only a toast tells why.
        if (AbAppUtil.isNetworkAvailable(this)) {
            new ThreadWithProgressDialog().Run(mActivity, new loaddata(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    class loaddata implements ThreadWithProgressDialogTask {
        @Override
        public boolean TaskMain() {
            // A missing "type" extra passes null to getMimeAbout.
            json = CMApplication.cRequest.getMimeAbout(getIntent().getStringExtra("type"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // A null or empty reply shows a toast and leaves the page blank.
                if (json == null || json.equals("")) {
                    showToast("亲，没有数据哦");
                } else {
                    // "data" holds the HTML text
                    String content = new JSONObject(json).optString("data");
                    web_content.loadDataWithBaseURL(null, html + content, "text/html", "utf-8", null);
                }
            } catch (Exception e) {
                // Malformed JSON lands here: the trace is printed and the page stays blank with no
                // toast.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            // On cancel nothing is loaded and OnTaskDone is skipped, so the page stays blank until
            // the screen is opened again.
            return false;
        }
    }
}
