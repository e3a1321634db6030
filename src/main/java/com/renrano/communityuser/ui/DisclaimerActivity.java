/*
 * Shows a disclaimer as HTML in a WebView. initViews configures the WebView, starts loadingData,
 * and only then wires the back button and sets the title. The loaddata task's TaskMain fetches one
 * of two disclaimers, chosen by the "types" extra, into json; OnTaskDone takes the "message" field
 * from it and loads it after the fixed html prefix. A null or empty response shows a fixed
 * placeholder text instead. The WebChromeClient shows LoadDialog while a page is loading and
 * dismisses it at 100 percent.
 */
package com.renrano.communityuser.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import org.json.JSONObject;

public class DisclaimerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Unlike the two yellow-page screens, this reference is a per-instance field, not a static
     * one.
     */
    private Activity mActivity;
    private LinearLayout back_layout,ll_net;

    private TextView title_name;

    private WebView web_content;
    /**
     * Doctype, viewport meta tags and CSS that are put before the body text on every load; the
     * string ends right after the style block, so the text follows it directly.
     */
    private String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0,minimum-scale=0.5 maximum-scale=2.0, user-scalable=yes\"><meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\"><meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">body {font-family: Arial,\"microsoft yahei\",Verdana; padding: 0; margin:0; font-size:16px; color:#000; background: rgb(255,255,255); overflow-x:hidden; }body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span,li class { -webkit-text-size-adjust: none}h1,h2,h3,h4,h5,h6 { font-weight:normal; }applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {    padding: 0;    margin: 0;    border: none}img {padding:0; margin:0; vertical-align:top; border: none}<li>,<ol>,ul {list-style: none outside none; padding: 0; margin: 0}input[type=text],select {-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none;  font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}body { width:100%;}p { color:#666; line-height:1.6em; margin-bottom:10px;} img { max-width:100%; width:auto !important; height:auto !important; margin-bottom:10px;}</style>";
    private String json;
    private String id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.disclaimer_activity);

        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {


        ll_net = findViewById(R.id.ll_net);
        back_layout = findViewById(R.id.back_layout);
        title_name = findViewById(R.id.title_name);
        web_content = findViewById(R.id.web_content);
        WebSettings webSettings = web_content.getSettings();
        // 让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport, overview mode and the single-column layout together make the page fit the
        // screen width, while zoom stays available.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);


        // 设置Web视图
        web_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        web_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // This is called on every progress update, so the dialog is shown again for each
                // value below 100 and is dismissed only when progress reaches 100.
                if (newProgress == 100) {
                    LoadDialog.dismiss(mActivity);
                } else {
                    LoadDialog.show(mActivity);
                }
            }
        });

        // The request starts before initEvents runs, so the title and back button are set up after
        // loading has begun.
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

        title_name.setText("免责声明");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_layout:
                finish();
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

    private void loadingData(){
        if (AbAppUtil.isNetworkAvailable(this) == true) {
            new ThreadWithProgressDialog().Run(mActivity, new loaddata(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    class loaddata implements ThreadWithProgressDialogTask {
        @Override
        public boolean TaskMain() {

            // Calling equals on the literal means a missing "types" extra falls through to
            // getDisclaimer instead of throwing.
            if("1".equals(getIntent().getStringExtra("types"))){
                json = CMApplication.cRequest.getCaremarketDisclaimer();
            }else{
                json = CMApplication.cRequest.getDisclaimer();
            }

            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                LoadDialog.dismiss(mActivity);
                // Both null and "" show the placeholder text after the html prefix.
                if (json == null || json.equals("")){

                    web_content.loadDataWithBaseURL(null, html+"暂无免责声明", "text/html", "utf-8", null);
                }else{
                    String str = new JSONObject(json).optString("data");
                    // optString returns "" for a missing key, so a response without "message"
                    // shows only the styled empty page; JSON that cannot be parsed throws, and the
                    // catch below leaves the WebView unloaded.
                    String content = new JSONObject(json).optString("message");
                    String code = new JSONObject(json).optString("code");

                    // The base URL is null and the content is given as UTF-8 HTML.
                    web_content.loadDataWithBaseURL(null, html+content, "text/html", "utf-8", null);
                }

            } catch (Exception e) {
                // Errors are only printed, and the task still returns true.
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
