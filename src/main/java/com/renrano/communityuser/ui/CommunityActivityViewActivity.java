/*
 * Shows the detail page for one community activity, whose id comes from the launching Intent, and
 * lets the user share it, sign up for it, or start paying for it. Every network call goes through
 * loadingData, which runs the loaddata task. The task uses the shared field state to pick what to
 * do: 0 loads the detail, 1 enrolls for free, 2 creates a paid order. OnTaskDone then applies the
 * result to the views, so any click handler that changes state must call loadingData afterwards.
 * The embedded WebView renders the HTML description and can put its video into a fullscreen
 * overlay attached to the window's decor view.
 */
package com.renrano.communityuser.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ActivityModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class CommunityActivityViewActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate and used as the Context and click listener by the popups, the
	 * WebChromeClient and OnTaskDone.
	 */
	public static CommunityActivityViewActivity mActivity;
	/**
	 * A single static options object shared by every instance, so that loaded images are cached
	 * both in memory and on disk.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * Taken from the "id" Intent extra and sent with the detail and enroll requests.
	 */
	private String id;
	
	private LinearLayout back_layout;
	private TextView title_name;
	private ImageView img, img1;
	private ImageView iv_right;
	private LinearLayout ll_add;
	private LinearLayout ll_item;
	private TextView tv_title;
	private TextView tv_address;
	private TextView tv_time;
	private TextView tv_number;
	private TextView tv_money;
	private TextView tv_mianfei;
	private ImageView img_type;
	private TextView tv_bm;
	private LinearLayout ll_bm;
	private LinearLayout ll_money;
	/**
	 * Shown and hidden together with img_type by the status branches in OnTaskDone.
	 */
	private View v;
	private WebView wv;
	/**
	 * The most recently loaded detail. It is null before the first load finishes or when the
	 * request yields null. Sharing and the pay popup do nothing while it is null.
	 */
	private ActivityModels activityModels;
	/**
	 * Raw response text from the enroll (state 1) or order (state 2) request, parsed in
	 * OnTaskDone.
	 */
	private String json;
	/**
	 * A style prefix that is placed in front of the activity's HTML content before the WebView
	 * loads it. Its CSS limits images and block elements to 100% width, so wide content does not
	 * scroll horizontally.
	 */
	private String html="<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0,minimum-scale=0.5 maximum-scale=2.0, user-scalable=yes\"><meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\"><meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">body {font-family: Arial,\"microsoft yahei\",Verdana; padding: 0; margin:0; font-size:16px; color:#000; background: rgb(255,255,255); overflow-x:hidden; }body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span,li class { -webkit-text-size-adjust: none;max-width:100%;}h1,h2,h3,h4,h5,h6 { font-weight:normal;max-width:100%; }applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {    padding: 0;    margin: 0;    border: none;max-width:100%;}img {max-width:100%;padding:0; margin:0; vertical-align:top; border: none}<li>,<ol>,ul {max-width:100%;list-style: none outside none; padding: 0; margin: 0}input[type=text],select {max-width:100%;-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none;  font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}body { width:100%;}p { color:#666; line-height:1.6em; margin-bottom:10px;max-width:100%;} img { max-width:100%; width:auto !important; height:auto !important; margin-bottom:10px;}</style>";
	//0表示第一次加载和下拉刷新，1表示报名免费，2表示报名收费
	private int state = 0;
	private LinearLayout ll_net;
	/**
	 * Copied from the loaded detail. In onClick, "0" leads to the free confirmation popup and any
	 * other value leads to the pay popup.
	 */
	private String freeStatus;
	/**
	 * 报名确认popupwindow
	 */
	PopupWindow popupWindow;
	/**
	 * 支付popupwindow
	 */
	PopupWindow popupWindow2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_activityview);
		mActivity = this;

		// Turns on hardware acceleration for this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		initViews();
	}

	@Override
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		img= (ImageView) findViewById(R.id.img);
		img_type= (ImageView) findViewById(R.id.img_type);
		v= findViewById(R.id.v);
		tv_title= (TextView) findViewById(R.id.tv_title);
		tv_address= (TextView) findViewById(R.id.tv_address);
		tv_time= (TextView) findViewById(R.id.tv_time);
		tv_number= (TextView) findViewById(R.id.tv_number);

		tv_money= (TextView) findViewById(R.id.tv_money);
		tv_mianfei= (TextView) findViewById(R.id.tv_mianfei);
		tv_bm= (TextView) findViewById(R.id.tv_bm);
		ll_money= (LinearLayout) findViewById(R.id.ll_money);
		ll_bm= (LinearLayout) findViewById(R.id.ll_bm);
		
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		ll_item= (LinearLayout) findViewById(R.id.ll_item);
		
		
		wv= (WebView) findViewById(R.id.wv);
		tv_money.setTypeface(tfBahnschrift);
		// Every request needs an id, so without one the screen shows a toast and closes.
		if(getIntent().getStringExtra("id")!=null){
			id= getIntent().getStringExtra("id");
		}else{
			showToast("未查到信息！");
			finish();
		}
		initEvents();
		// Hidden until the first load completes, when OnTaskDone makes it visible.
		ll_item.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reloads the WebView whenever the screen stops being visible. The next onResume loads the
		// detail again anyway.
		wv.reload();
	}

	/**
	 * The WebChromeClient created here is replaced a few lines below by the anonymous one that
	 * handles fullscreen video.
	 */
	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		  WebChromeClient wvcc = new WebChromeClient();


	           WebSettings ws = wv.getSettings();
	           ws.setJavaScriptEnabled(true);
	           //支持加载视图中网页的窗口
	           ws.setUseWideViewPort(true);

	           // Local file access is turned off because the content is an HTML string loaded with
	           // a null base URL.
	           ws.setAllowFileAccess(false);
	           ws.setAllowFileAccessFromFileURLs(false);
	           ws.setAllowUniversalAccessFromFileURLs(false);
	           //支持缩放
	           ws.setSupportZoom(true);

	           ws.setLoadWithOverviewMode(true);
	           ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
	           ws.setDefaultFontSize(40);

	           wv.setWebChromeClient(wvcc);

	       	// Only http and https links are loaded, and they open inside this WebView. Returning
	       	// true for every URL means the WebView never handles any other scheme itself, so such
	       	// links simply do nothing.
	       	WebViewClient wvc= new WebViewClient(){
	   			@Override
	   			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	   				String scheme = url == null ? null : Uri.parse(url).getScheme();
	   				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
	   					wv.loadUrl(url);
	   				}
	   				return true;
	   			}
	   		};
	           wv.setWebViewClient(wvc);
	           wv.setWebChromeClient(new WebChromeClient(){
	   			@Override
	   			public View getVideoLoadingProgressView() {
	   				// Gives the WebView an empty full-size view to show while a video is loading.
	   				FrameLayout frameLayout = new FrameLayout(mActivity);
	   				frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	   				return frameLayout;
	   			}
	   			@Override
	   			public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
	   				showCustomView(view, customViewCallback);
	   			}

	   			@Override
	   			public void onHideCustomView() {
	   				hideCustomView();
	   			}
	   		});
		
		
		ll_add.setVisibility(View.VISIBLE);
		
		ll_add.setOnClickListener(this);

		iv_right.setOnClickListener(this);
		// The share icon, like ll_add, opens the share popup handled in onClick.
		iv_right.setImageDrawable(getResources().getDrawable(R.mipmap.icon_groupbuy_share));
		initActions();
	}

	@Override
	protected void initActions() {
		// 设置标题
		title_name.setText("活动详情");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		// Sharing waits until a detail has loaded. The link is BASESHARE_URL +
		// "share/activity/info?id=" + id, and the image and card paths are prefixed with
		// BASEIMG_URL.
		case R.id.iv_right:
		case R.id.ll_add:
			if (activityModels != null) {
				showPopueWindowShare(activityModels.getId(),activityModels.getTitle(),AbConstant.BASESHARE_URL+"share/activity/info?id="+activityModels.getId(),
						activityModels.getTitle(), AbConstant.BASEIMG_URL+activityModels.getImgUrl(),AbConstant.BASEIMG_URL+activityModels.getCard(),5, 0);
			}
			break;
		// These listeners are attached only by OnTaskDone, and only when the loaded enrollment
		// status is "false". Otherwise the button ignores taps.
		case R.id.ll_bm:
		case R.id.tv_bm:
			// A stored token means the user is logged in. Without one the user is sent to
			// LoginActivity. onResume reloads the detail on return, so the button then shows the
			// current status.
			if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
				if("0".equals(freeStatus)){
					showPopueWindow("您确定要报名吗？");
				}else{
					showPopueWindowPay();
				}

			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;

		}

	}
 
	@Override
	protected void onResume() {
		super.onResume();
		// The ll_net banner shows while there is no network.
		if (!inspectNet()) {
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_net.setVisibility(View.GONE);
		}
		// Resets to a plain detail load each time the screen comes back, for example after login
		// or payment. The enrollment and status shown are then refreshed.
		state = 0;
		loadingData();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		parent.getId();
	}

	/**
	 * Runs the loaddata task behind a progress dialog. If there is no network, it only shows a
	 * toast, and state keeps its value until a later call.
	 */
	private void loadingData() {
		if (AbAppUtil.isNetworkAvailable(this)) {
			new ThreadWithProgressDialog().Run(mActivity, new loaddata(),
					"亲，正在努力加载...");
		} else {
			showToast("亲，请检查您的网络设置");
		}
	}

	/**
	 * 加载
	 */
	class loaddata implements ThreadWithProgressDialogTask {

		/**
		 * Makes the single request selected by state. The result goes into activityModels (state
		 * 0) or json (states 1 and 2). Any other state makes no request.
		 */
		@Override
		public boolean TaskMain() {
			//0表示第一次加载和下拉刷新，1表示报名免费，2表示报名收费
			if(state ==0){
				activityModels = CMApplication.cRequest.getActivityActView(
						CMApplication.preferences.getString("token"), id);
			} else if(state ==1){
				json = CMApplication.cRequest.postActivityEnroll(
						CMApplication.preferences.getString("token"), id);
			} else if(state ==2){
				// Uses the same "id" extra that set the id field, plus the stored community id.
				json = CMApplication.cRequest.postActivityOrder(
						CMApplication.preferences.getString("token"),
						CMApplication.preferences.getString("communityId"),
						getIntent().getStringExtra("id"));
			}

			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public boolean OnTaskDone() {
			try {
				LoadDialog.dismiss(mActivity);
				if(state ==0){
					ll_item.setVisibility(View.VISIBLE);
					if (activityModels != null) {
						ImageLoader.getInstance().displayImage(
								AbConstant.BASEIMG_URL + activityModels.getImgUrl(),
								img, mOptions);
						tv_title.setText(activityModels.getTitle());
						tv_address.setText(activityModels.getAddress());
						tv_time.setText("截止时间："+activityModels.getEndTime());
						tv_number.setText(activityModels.getNumberLimit()+"人");
						// Free status "0" shows the free label instead of the price row.
						if("0".equals(activityModels.getFreeStatus())){
							ll_money.setVisibility(View.GONE);
							tv_mianfei.setVisibility(View.VISIBLE);
						}else{
							ll_money.setVisibility(View.VISIBLE);
							tv_mianfei.setVisibility(View.GONE);
							tv_money.setText(activityModels.getMoney());
						}
						wv.loadDataWithBaseURL(null, html+activityModels.getContent(), "text/html", "utf-8", null);

	/*	1	进行中--已报名
	1	进行中--未报名
			*/
	/*	2	已结束
			*/
						if("2".equals(activityModels.getActivityStatus())){
							ll_bm.setVisibility(View.GONE);
							tv_bm.setVisibility(View.GONE);
							img_type.setVisibility(View.VISIBLE);
							v.setVisibility(View.VISIBLE);
							img_type.setImageDrawable(getResources().getDrawable(R.mipmap.icon_vote_3));
							//已结束
						}else if("1".equals(activityModels.getActivityStatus())){

							//进行中--已报名
							if("true".equals(activityModels.getEnrollmentStatus())){
								ll_bm.setVisibility(View.VISIBLE);
										tv_bm.setVisibility(View.VISIBLE);
										ll_bm.setBackground(getResources().getDrawable(R.drawable.bg_a5a5a5_15));
										tv_bm.setText("已报名");
										ll_bm.setOnClickListener(null);
										tv_bm.setOnClickListener(null);

										//进行中--未报名
										}else if("false".equals(activityModels.getEnrollmentStatus())){
										ll_bm.setVisibility(View.VISIBLE);
										tv_bm.setVisibility(View.VISIBLE);
										ll_bm.setBackground(getResources().getDrawable(R.drawable.selector_item_btn));
										ll_bm.setOnClickListener(mActivity);
										tv_bm.setOnClickListener(mActivity);
										tv_bm.setText("我要报名");

										}
										img_type.setVisibility(View.GONE);
												v.setVisibility(View.GONE);
												//未开始
												}else{
												//已报名
												if("true".equals(activityModels.getEnrollmentStatus())){
												ll_bm.setVisibility(View.VISIBLE);
												tv_bm.setVisibility(View.VISIBLE);
												ll_bm.setBackground(getResources().getDrawable(R.drawable.bg_a5a5a5_15));
												tv_bm.setText("已报名");
												ll_bm.setOnClickListener(null);
												tv_bm.setOnClickListener(null);

												//未报名
												}else if("false".equals(activityModels.getEnrollmentStatus())){
												ll_bm.setVisibility(View.VISIBLE);
												tv_bm.setVisibility(View.VISIBLE);
												ll_bm.setBackground(getResources().getDrawable(R.drawable.selector_item_btn));
												ll_bm.setOnClickListener(mActivity);
												tv_bm.setOnClickListener(mActivity);
												tv_bm.setText("我要报名");

												}
												img_type.setVisibility(View.VISIBLE);
														v.setVisibility(View.VISIBLE);
														img_type.setImageDrawable(getResources().getDrawable(R.mipmap.icon_vote_1));
														//未开始
														}

														// Stored only after a successful detail load, so
														// onClick reads the value from the latest load.
														freeStatus=activityModels.getFreeStatus();
														}

					} else if(state ==1){
							// Enroll response: code "201" means the enrollment succeeded. In that
							// case state goes back to 0 and the detail is reloaded, so the button
							// switches to "已报名". Every response shows its message as a toast.
							if(json!=null&& !json.equals("")){
								String message =new JSONObject(json).optString("message");

								if(new JSONObject(json).optString("code").equals("201")){
									state=0;
									loadingData();
									showToast(message);
								}else{
									showToast(message);
								}

							}
				} else if(state ==2){
					// Order response: with code "200", the "data" field is passed on as the order
					// number, together with the activity's price, to CommunityActivityPayActivity.
					// Any other code only shows the message.
					String jsonString = new JSONObject(json).optString("data");
					String code = new JSONObject(json).optString("code");
					String msg = new JSONObject(json).optString("message");
					if ("200".equals(code)) {
						Intent intent = new Intent(mActivity, CommunityActivityPayActivity.class);
						intent.putExtra("orderNo", jsonString);
						intent.putExtra("price", activityModels.getMoney());
						startActivity(intent);
					} else {
						showToast(msg);
					}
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

	/**
	 * customView is non-null exactly while the fullscreen video overlay is shown. showCustomView,
	 * hideCustomView and onKeyUp all check it.
	 */
	private View customView;
	private FrameLayout fullscreenContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;

	/**
	 * A black full-screen container for the video. It consumes every touch, so nothing beneath it
	 * reacts while it is shown.
	 */
	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}

	/**
	 * Shared match-parent layout params for the video view and its fullscreen container.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
			new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
	/**
	 * Only one overlay may exist at a time. A second request is ended at once through its own
	 * callback. Otherwise the video view is wrapped in a FullscreenHolder, added on top of the
	 * decor view, and the status bar is hidden.
	 */
	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// if a view already exists then immediately terminate the new one
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		mActivity.getWindow().getDecorView();

		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		fullscreenContainer = new FullscreenHolder(mActivity);
		fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
		customView = view;
		setStatusBarVisibility(false);
		customViewCallback = callback;
	}
	/**
	 * Undoes showCustomView in reverse order. It restores the status bar, removes the container,
	 * clears the references, and then tells the WebView through the saved callback that the custom
	 * view is gone.
	 */
	private void hideCustomView() {
		if (customView == null) {
			return;
		}

		setStatusBarVisibility(true);
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		decor.removeView(fullscreenContainer);
		fullscreenContainer = null;
		customView = null;
		customViewCallback.onCustomViewHidden();
		wv.setVisibility(View.VISIBLE);
	}
	private void setStatusBarVisibility(boolean visible) {
		// Passing FLAG_FULLSCREEN as the mask changes only that flag: 0 clears it, and the flag
		// itself sets it.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (customView != null) {
					hideCustomView();
				} else if (wv.canGoBack()) {
					wv.goBack();
				} else {
					finish();
				}
				return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 显示确认界面
	 */
	private void showPopueWindow(String str) {
		View view = View.inflate(mActivity, R.layout.dialog_popup_prompt, null);
		TextView messageTv = (TextView) view.findViewById(R.id.popup_dialog_message);
		TextView cancelTv = (TextView) view.findViewById(R.id.popup_dialog_button_cancel);
		TextView okTv = (TextView) view.findViewById(R.id.popup_dialog_button_ok);
		// 设置内容
		messageTv.setText(str);
		okTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// state must be set before loadingData, because TaskMain reads it to choose the
				// enroll request.
				state=1;
				loadingData();
				popupWindow.dismiss();

			}
		});
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭pop
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 添加popw动画
		popupWindow.setAnimationStyle(R.style.dialog);
		popupWindow.setFocusable(true);
		// Together with focusable, this makes a tap outside the popup or the back key dismiss it,
		// which also restores the dimmed window.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		WindowManager.LayoutParams lp = this.getWindow()
				.getAttributes();
		lp.alpha = 0.5f;
		this.getWindow().setAttributes(lp);
		// 在中央显示
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

	}
	
	
	/**
	 * Shows the payment popup with the activity's title and price. Paying sets state to 2 and
	 * starts the order request. Closing it does nothing more than dismiss.
	 */
	private void showPopueWindowPay() {
		View view = View.inflate(mActivity, R.layout.dialog_popup_activity_pay,
				null);
		LinearLayout ll_close= (LinearLayout) view.findViewById(R.id.ll_close);
		TextView tv_price= (TextView) view.findViewById(R.id.tv_price);
		TextView tv_name= (TextView) view.findViewById(R.id.tv_name);
		TextView tv_price1= (TextView) view.findViewById(R.id.tv_price1);
		Button btn_pay= (Button) view.findViewById(R.id.btn_pay);

		
		
		// Nothing is shown when activityModels is null, as after a failed reload.
		if (activityModels == null) {
			return;
		}
		tv_price.setText(activityModels.getMoney());
		tv_name.setText(activityModels.getTitle());
		tv_price1.setText("￥"+activityModels.getMoney());

		ll_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭pop
				popupWindow2.dismiss();
			}
		});
		
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// state must be set before loadingData, because TaskMain reads it to choose the
				// order request.
				state=2;
				loadingData();
				popupWindow2.dismiss();

			}
		});

		popupWindow2 = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
        // The popup that is actually shown is sized to the full display in pixels, so it covers
        // the screen and is anchored to the bottom.
        popupWindow2 = new PopupWindow(view, width, height);

		// 添加popw动画
		popupWindow2.setAnimationStyle(R.style.dialog);
		popupWindow2.setFocusable(true);
		popupWindow2.setOutsideTouchable(true);
		popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		// The window is dimmed to alpha 0.5 while the popup is shown, and the dismiss listener
		// above sets it back to 1.
		WindowManager.LayoutParams lp = this.getWindow()
				.getAttributes();
		lp.alpha = 0.5f;
		this.getWindow().setAttributes(lp);
		// 在底部显示
		popupWindow2.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}
}
