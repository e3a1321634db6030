/*
 * Shows the page named by the "url" intent extra in a WebView that has JavaScript and zoom
 * enabled. Links open inside the same view, and a loading dialog follows the page's load progress.
 * The back area finishes the activity, and onResume toggles the no-network bar.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.R;
import com.renrano.communityuser.im.server.widget.LoadDialog;

/**
 * 网页详情
 */
public class WebDetailActivity extends BaseActivity implements View.OnClickListener {

	private WebView web_content;
	private LinearLayout back_layout, ll_net;
    private String id;
    private TextView title_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        initViews();
    }
    @Override
    protected void initViews() {

        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        web_content = (WebView) findViewById(R.id.web_content);
        WebSettings webSettings = web_content.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置是否可以执行js语句
        webSettings.setSupportZoom(true); //设置是否支持缩放
        webSettings.setBuiltInZoomControls(true);//设置是否内置缩放控件
        webSettings.setUseWideViewPort(true); //设置是否使用宽视口
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置。。。自适应屏幕
        webSettings.setLoadWithOverviewMode(true);//设置。。。自适应屏幕

        // Returning true after calling loadUrl tells the WebView the app has handled the link, so
        // navigation stays in this view.
        web_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //跳转网页时改为内部跳转
                view.loadUrl(url);
                return true;
            }
        });
        web_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress update below 100 calls LoadDialog.show, and reaching 100
                // dismisses the dialog.
                if (newProgress == 100) {
                    //  网页加载完成
                    LoadDialog.dismiss(WebDetailActivity.this);
                } else {
                    //  加载中
                    LoadDialog.show(WebDetailActivity.this);
                }
            }
        });
        // initEvents starts the load, so the settings and both clients above must already be in
        // place.
        initEvents();
    }

	@Override
	protected void initEvents() {
        // The address comes from the starting intent's "url" extra.
        String url = getIntent().getStringExtra("url");
		web_content.loadUrl(url);
        back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("详情");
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
		// Same rule as the other screens: the no-network bar is visible only when inspectNet
		// returns false.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
	}

}
