/*
 * Shows one party-group vote. It reads a vote id from the launching intent, fetches the vote's
 * details, and fills the header, an HTML body in a WebView and a candidate list. Tapping the vote
 * bar sends the chosen candidate ids back. Both the fetch and the submit go through the same
 * loaddata task: the state field picks what TaskMain does (0 fetch, 1 submit), and OnTaskDone
 * reads the result fields TaskMain left behind. The WebChromeClient callbacks, showCustomView,
 * hideCustomView and onKeyUp together move embedded video into and out of a fullscreen layer over
 * the window.
 */
package com.renrano.communityuser.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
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
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.bean.VoteCandidatesModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppListView;
import com.renrano.communityuser.view.RoundImageView;

import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * 党群投票详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class CommunityPartybuildVoteViewActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Set in onCreate and used as the Context for dialogs, the list adapter and the video loading
	 * view; being static, it refers to whichever instance was created last.
	 */
	public static CommunityPartybuildVoteViewActivity mActivity;

	/**
	 * 无网络提示
	 */
	private LinearLayout ll_net;
	/**
	 * 返回按钮
	 */
	private LinearLayout back_layout;
	/**
	 * 标题内容
	 */
	private TextView title_name;
	/**
	 * 用户头像
	 */
	private RoundImageView img_head;
	/** 分享按钮 **/
	private LinearLayout ll_add;
	/** 分享图标 **/
	private ImageView iv_right;
	/**
	 * 下载图片的配置
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();

	/**
	 * 用户名称
	 */
	private TextView tv_community_name;
	/**
	 * 标题
	 */
	private TextView tv_title;
	/**
	 * 时间
	 */
	private TextView tv_time;
	/**
	 * 个数
	 */
	private TextView tv_number;

	/**
	 * 投票
	 */
	private RelativeLayout rl_toupiao;

	/**
	 * webview加载
	 */
	private WebView wv;

	/**
	 * 加载listview
	 */
	private AppListView listView;
	/**
	 * listview的适配器
	 */
	private CommunityActivityVoteListAdapter adapter;

	/**
	 * 列表
	 */
	private List<VoteCandidatesModels> dList;
	/**
	 * 缩略图
	 */
	private ImageView img;
	/**
	 * 投票id
	 */
	private String id;
	/**
	 * 条目布局
	 */
	private LinearLayout ll_item;

	/**
	 * 选中的id
	 */
	private String ids;

	/**
	 * bean类
	 */
	private PartyBuildModels partyBuildModels;

	/**
	 * json
	 */
	private String json;

	/**
	 * 判断 是加载方法还是投票
	 */
	private int state = 0;

	/**
	 * 判断是否已经报名 true 是已报名 false 为没有报名
	 */
	private String enrollmentStatus;

	/**
	 * 0单选，1多选
	 */
	private String checkStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_activityvoteview);
		mActivity = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// initViews calls initEvents, which calls initActions, and initViews then starts the first
		// fetch, so the views are bound before any listener or data touches them.
		initViews();

	}

	@Override
	@SuppressWarnings("deprecation")
	protected void initViews() {
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		img = (ImageView) findViewById(R.id.img);
		img_head = (RoundImageView) findViewById(R.id.img_head);
		tv_community_name = (TextView) findViewById(R.id.tv_community_name);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_number = (TextView) findViewById(R.id.tv_number);
		rl_toupiao = (RelativeLayout) findViewById(R.id.rl_toupiao);
		wv = (WebView) findViewById(R.id.wv);
		listView = (AppListView) findViewById(R.id.lv);
		ll_item = (LinearLayout) findViewById(R.id.ll_item);

		// The vote id is needed by both the detail fetch and the submit; a missing extra shows a
		// toast and closes the screen.
		if (getIntent().getStringExtra("id") != null) {
			id = getIntent().getStringExtra("id");
		} else {
			showToast("未查到信息！");
			finish();
		}
		initEvents();
		// The content block stays hidden until the first fetch finishes; OnTaskDone shows it for
		// state 0 even when the fetched model is null.
		ll_item.setVisibility(View.GONE);
		loadingData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reloads the page on every stop, so page state such as a playing video or scroll position
		// is reset when the user comes back.
		wv.reload();
	}

	@Override
	protected void initEvents() {
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		rl_toupiao.setOnClickListener(this);
		// list点击事件
		listView.setOnItemClickListener(this);
		// 分享
		ll_add.setVisibility(View.VISIBLE);
		ll_add.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_right.setImageDrawable(getResources().getDrawable(R.mipmap.icon_groupbuy_share));

		// 加载需要显示的网页
		WebChromeClient wvcc = new WebChromeClient();
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);

		// 缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置 缓存模式

		// 设置默认字体大小
		webSettings.setDefaultFontSize(40);
		// This plain client is replaced a few lines below by the one with video callbacks, so only
		// the second takes effect.
		wv.setWebChromeClient(wvcc);

		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link clicked in the page loads inside this same WebView; returning true
				// tells the WebView the URL was handled here, so no other app is opened.
				wv.loadUrl(url);
				return true;
			}
		};

		wv.setWebViewClient(wvc);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public View getVideoLoadingProgressView() {// 视频加载时进程loading
				// A blank full-size frame is returned as the placeholder shown while video loads.
				FrameLayout frameLayout = new FrameLayout(mActivity);
				frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {// 视频播放器的显示
				showCustomView(view, callback);// 显示播放器
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();// 隐藏播放器
			}
		});

		initActions();
	}

	@Override
	protected void initActions() {
		// 设置标题
		title_name.setText("党群投票");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_layout:

			finish();

			break;
		case R.id.rl_toupiao:
			// No saved token means the user is not logged in: LoginActivity opens with type 3 and
			// this vote's id, and this screen closes.
			if (TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", "3");
				intent.putExtra("id", id);
				startActivity(intent);
				finish();
				return;
			} else {
				if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
					// Voting proceeds only when the server said the user has not yet voted
					// ("false"); null or any other value makes the tap do nothing.
					if ("false".equals(enrollmentStatus)) {
						// The dialog is shown before validation, so each early return below must
						// dismiss it.
						LoadDialog.show(mActivity);
						if (dList == null || dList.size() == 0) {
							showToast("没有可以投的票");
							LoadDialog.dismiss(mActivity);
							return;
						}
						// Selected candidates' ids are joined with commas. For example, selected
						// ids 7 and 9 give "7,9,", and the substring step cuts the trailing comma
						// to leave "7,9". An empty result means nothing was selected.
						ids = "";
						for (int i = 0; i < dList.size(); i++) {
							if (dList.get(i).isCandidate()) {
								ids += dList.get(i).getVoteCandidateId() + ",";
							}
						}

						if ("".equals(ids)) {
							showToast("请投票");
							LoadDialog.dismiss(mActivity);
							return;
						}

						ids = ids.substring(0, ids.length() - 1);
						// State 1 makes the next loaddata run post the vote instead of fetching
						// details.
						state = 1;
						loadingData();
					}

				} else {
					startActivity(new Intent(mActivity, LoginActivity.class));
				}

			}
			break;
		// Sharing needs the loaded model, so taps before the first fetch succeeds are ignored. The
		// share link is BASESHARE_URL plus the info path and the vote id, and the image and card
		// paths get the BASEIMG_URL prefix.
		case R.id.ll_add:
		case R.id.iv_right:
			// 数据未加载时无法分享
			if (partyBuildModels == null) {
				return;
			}
			// 分享
			showPopueWindowShare(partyBuildModels.getId(), partyBuildModels.getTitle(), AbConstant.BASESHARE_URL
					+ "share/partybuilding/info?id=" + partyBuildModels.getId(), partyBuildModels.getTitle(),
					AbConstant.BASEIMG_URL + partyBuildModels.getImgUrl(), AbConstant.BASEIMG_URL
							+ partyBuildModels.getCard(), 3, 0);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断网络是否连接
		if (!inspectNet()) {
			// The no-network banner is refreshed on every resume, not only at creation.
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

	/**
	 * loaddata
	 * 加载数据线程
	 */
	class loaddata implements ThreadWithProgressDialogTask {
		@Override
		public boolean TaskMain() {
			// TaskMain only stores results in fields, and all view updates wait for OnTaskDone.
			// The state field decides whether this run fetches details or posts the vote with the
			// comma-joined ids.
			if (state == 0) {
				partyBuildModels = CMApplication.cRequest.getPartybuildVoteView(
						CMApplication.preferences.getString("token"), id);
			} else if (state == 1) {
				json = CMApplication.cRequest.postPartybuildVote(CMApplication.preferences.getString("token"),
						CMApplication.preferences.getString("communityId"), id, ids);
			}

			// Returns true whatever the request gave back; OnTaskDone checks the model or json for
			// null instead.
			return true;
		}

		@Override
		public boolean OnTaskDone() {
			try {
				// Also closes the dialog that onClick opened before a submit.
				LoadDialog.dismiss(mActivity);
				if (state == 0) {
					ll_item.setVisibility(View.VISIBLE);
					if (partyBuildModels != null) {
						ImageLoader.getInstance().displayImage(
								AbConstant.BASEIMG_URL + partyBuildModels.getImgUrl(), img, mOptions);
						tv_title.setText(partyBuildModels.getTitle());
						tv_time.setText("截止时间：" + partyBuildModels.getStopTime());
						tv_number.setText(partyBuildModels.getAlreadyVoteNum() + "人参与");
						String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0,minimum-scale=0.5 maximum-scale=2.0, user-scalable=yes\"><meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\"><meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">body {font-family: Arial,\"microsoft yahei\",Verdana; padding: 0; margin:0; font-size:16px; color:#000; background: rgb(255,255,255); overflow-x:hidden; }body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span,li class { -webkit-text-size-adjust: none}h1,h2,h3,h4,h5,h6 { font-weight:normal; }applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {    padding: 0;    margin: 0;    border: none}img {padding:0; margin:0; vertical-align:top; border: none}<li>,<ol>,ul {list-style: none outside none; padding: 0; margin: 0}input[type=text],select {-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none;  font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}body { width:100%;}p { color:#666; line-height:1.6em; margin-bottom:10px;} img { max-width:100%; width:auto !important; height:auto !important; margin-bottom:10px;}</style>";
						// The styled head is put before the raw content and loaded with a null
						// base URL, so the content renders as given with this stylesheet applied.
						wv.loadDataWithBaseURL(null, html + partyBuildModels.getContent(), "text/html", "utf-8", null);

						enrollmentStatus = partyBuildModels.getEnrollmentStatus();
						// 已报名,设置投票不显示
						if ("true".equals(enrollmentStatus)) {
							// An already-voted user ("true") gets no vote bar.
							rl_toupiao.setVisibility(View.GONE);
						}

						// The adapter is given this same list, so the selection flags set in
						// onItemClick are the ones onClick reads when building ids.
						dList = partyBuildModels.getCandidates();
						// 0单选，1多选
						checkStatus = partyBuildModels.getCheckStatus();
						// A null checkStatus reaches the adapter as 0 (single choice); any other
						// value is parsed, and a non-numeric one throws, is caught below, and
						// leaves the list without a new adapter.
						adapter = new CommunityActivityVoteListAdapter(dList, mActivity, checkStatus == null ? 0
								: Integer.parseInt(checkStatus));
						listView.setAdapter(adapter);

						// 活动状态为2时不显示投票
						if ("2".equals(partyBuildModels.getActivityStatus())) {
							// Activity status "2" also hides the vote bar, even when the user has
							// not voted.
							rl_toupiao.setVisibility(View.GONE);
						}
					}
				} else if (state == 1) {
					// A null or empty reply leaves the screen unchanged.
					if (json != null && !json.equals("")) {
						String msg = new JSONObject(json).optString("data");
						String code = new JSONObject(json).optString("code");
						// Code 201 means success: state goes back to 0 and the details are fetched
						// again so counts and status refresh. Code 403 opens showPopueWindowHouse,
						// and any other code shows the reply's data field as the message.
						if (code.equals("201")) {
							state = 0;
							loadingData();

							rl_toupiao.setVisibility(View.GONE);

							showToast("投票成功");
						} else if (code.equals("403")) {
							showPopueWindowHouse();
						} else {
							showToast(msg);
						}
					}
				}

			} catch (Exception e) {
				// Any exception, including a JSON parse error in the submit reply, is only logged,
				// and the task still reports done.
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
	 *
	 * loadingData
	 * <p/>
	 * 加载数据
	 */
	private void loadingData() {
		// When there is no network, a toast is shown and any open loading dialog is dismissed,
		// so no loading dialog is left open by this call.
		if (AbAppUtil.isNetworkAvailable(this)) {
			// The loaddata task reads the state field when it runs, so callers set state before
			// calling here.
			new ThreadWithProgressDialog().Run(mActivity, new loaddata(), "亲，正在努力加载...");
		} else {
			LoadDialog.dismiss(mActivity);
			showToast("亲，请检查您的网络设置");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a checkStatus of exactly "0" is single choice: every flag is cleared and then the
		// tapped row is set, so at most one candidate is selected. Any other value, including
		// null, toggles the tapped row.
		switch (parent.getId()) {
		case R.id.lv:

			// 0--单选
			if ("0".equals(checkStatus)) {
				// 循环状态
				for (int i = 0; i < dList.size(); i++) {
					dList.get(i).setCandidate(false);
				}

				// 设置当前
				dList.get(position).setCandidate(true);
			} else {
				// 取反
				dList.get(position).setCandidate(!dList.get(position).isCandidate());
			}

			// Redraws the rows so the adapter shows the new flags.
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Non-null only while a video is fullscreen; showCustomView and hideCustomView use it as the
	 * flag for that mode.
	 */
	private View customView;
	private FrameLayout fullscreenContainer;
	private CustomViewCallback customViewCallback;
	/**
	 * Full-size params shared by the fullscreen holder and the video view inside it.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	private void showCustomView(View view, CustomViewCallback callback) {
		// if a view already exists then immediately terminate the new one
		if (customView != null) {
			// A second request while a video is already fullscreen is refused by telling the
			// WebView the new view is already hidden.
			callback.onCustomViewHidden();
			return;
		}

		// 进入全屏模式
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		// The video view is wrapped in a black holder laid over the whole decor view, above the
		// activity content.
		fullscreenContainer = new FullscreenHolder(mActivity);
		fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
		customView = view;
		setStatusBarVisibility(false);
		customViewCallback = callback;

	}

	private void hideCustomView() {
		if (customView == null) {
			return;
		}

		// Hide the custom view. 退出全屏模式
		setStatusBarVisibility(true);
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		decor.removeView(fullscreenContainer);
		fullscreenContainer = null;
		customView = null;
		// The WebView is told fullscreen has ended only after the layer is removed and the fields
		// are cleared.
		customViewCallback.onCustomViewHidden();
		// Show the content view.
		wv.setVisibility(View.VISIBLE);
	}

	private void setStatusBarVisibility(boolean visible) {
		// FLAG_FULLSCREEN is the mask. Visible gives 0 and clears the flag, hidden sets it, and
		// other window flags are left untouched.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			// Consumes every touch that reaches the holder so it does not pass to views
			// underneath.
			return true;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Back first leaves fullscreen video, then steps back through pages opened in the
			// WebView, and only then closes the screen. All three cases return true, so the key is
			// consumed.
			if (customView != null) {
				hideCustomView();
			} else if (wv.canGoBack()) {
				wv.goBack();
			} else {
				finish();
			}
			break;
		default:
			// Keys other than back keep the default handling.
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}
}
