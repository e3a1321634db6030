/*
 * Shows one charity project fetched from the server by the id in the intent, and lets a logged-in
 * user go on to donate while the project is running. onCreate runs initViews, which reads the id
 * and chains into initEvents and initActions. Every onResume then refetches the project through a
 * background task, and OnTaskDone fills in the image, title, deadline, HTML body and the donate
 * bar. The static mActivity points at the newest instance and is the context for the task, the
 * intents and the click listener. Whether the donate bar reacts to taps is decided only after each
 * load, from actStatus.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.CaremarketModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import org.apache.http.util.TextUtils;

/**
 * 爱心公益项目详情：图片、标题、截止时间、状态和项目介绍；进行中的项目可以去捐款。
 * Started by CommunityCaremarketActivity with the project "id".
 */
public class CommunityCaremarketViewActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Public and static, set in onCreate to the newest instance, so other classes can reach the
	 * current screen through it.
	 */
	public static CommunityCaremarketViewActivity mActivity;
	/**
	 * Shared by all instances; images are cached in memory and on disk, so a reload of the same
	 * image URL can be served from the cache.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * Project id from the intent; it stays null when the extra was missing, and that null is what
	 * stops onResume from loading.
	 */
	private String id;

	private LinearLayout back_layout;
	private TextView title_name;
	private LinearLayout ll_net;
	private LinearLayout ll_item;
	private ImageView img;
	private ImageView img_type;
	private TextView tv_title;
	private TextView tv_time;
	private WebView wv;
	private LinearLayout ll_bm;
	private TextView tv_bm;
	/**
	 * Written by TaskMain and read by OnTaskDone; null when the request gave nothing, which leaves
	 * the detail views untouched.
	 */
	private CaremarketModels caremarketModels;
	/**
	 * Page head and stylesheet put in front of the project's HTML in OnTaskDone; its rules cap
	 * widths at 100% so images and blocks fit the WebView.
	 */
	private String html="<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0,minimum-scale=0.5 maximum-scale=2.0, user-scalable=yes\"><meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\"><meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">body {font-family: Arial,\"microsoft yahei\",Verdana; padding: 0; margin:0; font-size:16px; color:#000; background: rgb(255,255,255); overflow-x:hidden; }body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span,li class { -webkit-text-size-adjust: none;max-width:100%;}h1,h2,h3,h4,h5,h6 { font-weight:normal;max-width:100%; }applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {    padding: 0;    margin: 0;    border: none;max-width:100%;}img {max-width:100%;padding:0; margin:0; vertical-align:top; border: none}<li>,<ol>,ul {max-width:100%;list-style: none outside none; padding: 0; margin: 0}input[type=text],select {max-width:100%;-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none;  font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}body { width:100%;}p { color:#666; line-height:1.6em; margin-bottom:10px;max-width:100%;} img { max-width:100%; width:auto !important; height:auto !important; margin-bottom:10px;}</style>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_caremarketview);
		mActivity = this;
		// Turns on hardware acceleration for the whole window, which the WebView draws in.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		ll_item = (LinearLayout) findViewById(R.id.ll_item);
		img = (ImageView) findViewById(R.id.img);
		img_type = (ImageView) findViewById(R.id.img_type);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		wv = (WebView) findViewById(R.id.wv);
		ll_bm = (LinearLayout) findViewById(R.id.ll_bm);
		tv_bm = (TextView) findViewById(R.id.tv_bm);
		// Without the "id" extra there is nothing to show.
		if (getIntent().getStringExtra("id") != null) {
			id = getIntent().getStringExtra("id");
		} else {
			showToast("未查到信息！");
			// finish() does not end this method: initEvents still runs, and id stays null so
			// onResume never loads.
			finish();
		}
		initEvents();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);

		WebSettings ws = wv.getSettings();
		// JavaScript is enabled for the project body and any http or https page followed from it.
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		// The page is server text loaded with a null base URL, so no file access is needed.
		ws.setAllowFileAccess(false);
		ws.setAllowFileAccessFromFileURLs(false);
		ws.setAllowUniversalAccessFromFileURLs(false);
		ws.setSupportZoom(true);
		ws.setLoadWithOverviewMode(true);
		// LOAD_NO_CACHE makes the WebView fetch followed pages from the network each time.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDefaultFontSize(40);
		wv.setWebChromeClient(new WebChromeClient());
		// Only http and https links are followed, inside this WebView.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String scheme = url == null ? null : Uri.parse(url).getScheme();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					// The link opens in this same WebView rather than in a browser.
					wv.loadUrl(url);
				}
				// Returning true for every URL means no link is ever handed to another app; links
				// with other schemes, such as tel: or mailto:, simply do nothing.
				return true;
			}
		});
		initActions();
	}

	@Override
	protected void initActions() {
		title_name.setText("项目详情");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.ll_bm:
		case R.id.tv_bm:
			// Donating needs a login; the amount screen gets the project id.
			if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
				Intent intent = new Intent(mActivity, CommunityCaremarketMoneyActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			} else {
				// Without a token the login screen opens instead; coming back runs onResume, which
				// reloads the project.
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only toggles the offline banner; whether data loads is decided separately by
		// isNetworkAvailable in loadingData.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
		// Reloads on every resume, so coming back from login or from the donation screens shows
		// the current status.
		if (id != null) {
			loadingData();
		}
	}

	private void loadingData() {
		if (AbAppUtil.isNetworkAvailable(this)) {
			// The progress dialog shows while TaskMain runs; OnTaskDone then fills the views.
			new ThreadWithProgressDialog().Run(mActivity, new loaddata(),
					"亲，正在努力加载...");
		} else {
			showToast("亲，请检查您的网络设置");
		}
	}

	/**
	 * 加载项目详情
	 */
	class loaddata implements ThreadWithProgressDialogTask {

		@Override
		public boolean TaskMain() {
			// The stored token goes with the request as read from preferences, even when no user
			// is logged in.
			caremarketModels = CMApplication.cRequest.getCaremarketView(
					CMApplication.preferences.getString("token"), id);
			// Returns true whatever the request gave; a failed request is seen only as a null
			// caremarketModels in OnTaskDone.
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				LoadDialog.dismiss(mActivity);
				// The item area is shown even when the load failed, so its views are visible but
				// empty.
				ll_item.setVisibility(View.VISIBLE);
				if (caremarketModels != null) {
					// The image path from the server is appended to BASEIMG_URL to form the full
					// address.
					ImageLoader.getInstance().displayImage(
							AbConstant.BASEIMG_URL + caremarketModels.getImgUrl(),
							img, mOptions);
					tv_title.setText(caremarketModels.getTitle());
					tv_time.setText("活动截止：" + caremarketModels.getEndTime());
					// With a null base URL, relative links in the content have nothing to resolve
					// against.
					wv.loadDataWithBaseURL(null, html + caremarketModels.getContent(), "text/html", "utf-8", null);
					ll_bm.setVisibility(View.VISIBLE);
					// actStatus "true" is a running project; any other value has ended.
					if ("true".equals(caremarketModels.getActStatus())) {
						img_type.setVisibility(View.GONE);
						ll_bm.setBackground(getResources().getDrawable(R.drawable.selector_item_btn));
						tv_bm.setText("我要捐款");
						// Clicks are wired only here, after a load, so the bar does nothing until
						// the status is known; the else branch removes them when a reload finds
						// the project ended.
						ll_bm.setOnClickListener(mActivity);
						tv_bm.setOnClickListener(mActivity);
					} else {
						img_type.setVisibility(View.VISIBLE);
						img_type.setImageDrawable(getResources().getDrawable(R.mipmap.icon_vote_3));
						ll_bm.setBackground(getResources().getDrawable(R.drawable.bg_a5a5a5_15));
						tv_bm.setText("已结束");
						ll_bm.setOnClickListener(null);
						tv_bm.setOnClickListener(null);
					}
				}
			} catch (Exception e) {
				// Any exception while filling the views is only printed; views set before it keep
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
