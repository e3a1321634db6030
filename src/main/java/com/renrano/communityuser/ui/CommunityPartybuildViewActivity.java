/*
 * Shows one 党群 item fetched by id: LoadData's TaskMain stores it in partyBuildModels, and
 * OnTaskDone shows it either as a video in jcVideoPlayer or as HTML in the WebView, based on
 * contentType. The stored model also feeds the share popup, which does nothing until the model has
 * loaded. Video started inside the page goes full screen through the WebChromeClient:
 * showCustomView and hideCustomView add and remove a FullscreenHolder on the window's decor view.
 * customView, fullscreenContainer and customViewCallback hold that state between the two calls,
 * and onKeyUp relies on customView to decide what Back does.
 */
package com.renrano.communityuser.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbDateUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 党群宣传详情：a text article in a WebView, or a video (contentType "1") in the player; video in
 * the page goes full screen through FullscreenHolder.
 */
public class CommunityPartybuildViewActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private CommunityPartybuildViewActivity mActivity;
    /**
     * ll_add and iv_right are both share triggers and run the same onClick branch.
     */
    private LinearLayout back_layout, ll_net, ll_add, ll_item;
    private TextView title_name, tv_title, tv_time;
    private ImageView iv_right;
    private WebView wv;
    private JCVideoPlayerStandard jcVideoPlayer;
    private PartyBuildModels partyBuildModels;
    private String id;

    //全屏显示
    private View customView;
    private FrameLayout fullscreenContainer;
    /**
     * Kept so hideCustomView can tell the WebView that full screen has ended.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * One shared, fill-the-parent layout, used both for the video view inside the holder and for
     * the holder inside the decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Head and stylesheet placed in front of article HTML, the same way as on the notice screen;
     * images are capped at the page width.
     */
    private String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0,minimum-scale=0.5 maximum-scale=2.0, user-scalable=yes\"><meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\"><meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">body {font-family: Arial,\"microsoft yahei\",Verdana; padding: 0; margin:0; font-size:16px; color:#000; background: rgb(255,255,255); overflow-x:hidden; }body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span,li class { -webkit-text-size-adjust: none}h1,h2,h3,h4,h5,h6 { font-weight:normal; }applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {    padding: 0;    margin: 0;    border: none}img {padding:0; margin:0; vertical-align:top; border: none}<li>,<ol>,ul {list-style: none outside none; padding: 0; margin: 0}input[type=text],select {-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none;  font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}body { width:100%;}p { color:#666; line-height:1.6em; margin-bottom:10px;} img { max-width:100%; width:auto !important; height:auto !important; margin-bottom:10px;}</style>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_partybuildview);
        mActivity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        wv = (WebView) findViewById(R.id.wv);
        jcVideoPlayer = (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
        // No id means nothing to load: the screen finishes, and the return skips setup and the
        // request.
        if (getIntent().getStringExtra("id") != null) {
            id = getIntent().getStringExtra("id");
        } else {
            showToast("未查到信息！");
            finish();
            return;
        }
        initEvents();
        // Hidden until OnTaskDone, which shows it whether or not data came back.
        ll_item.setVisibility(View.GONE);
        loadData();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll_add.setVisibility(View.VISIBLE);
        ll_add.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_right.setImageDrawable(getResources().getDrawable(R.mipmap.icon_groupbuy_share));
        WebSettings wSet = wv.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setUseWideViewPort(true);
        wSet.setSupportZoom(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wSet.setDefaultFontSize(40);
        //链接在当前WebView中打开
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wv.loadUrl(url);
                return true;
            }
        });
        // Without this client the page's own video full-screen request would have nowhere to place
        // its view.
        wv.setWebChromeClient(new WebChromeClient() {
            //播放网络视频时全屏会被调用的方法
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public View getVideoLoadingProgressView() {
                // Gives the WebView an empty full-size view to show while video loads.
                FrameLayout frameLayout = new FrameLayout(mActivity);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }
        });
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("党群服务");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.ll_add:
            case R.id.iv_right:
                // 数据未加载时无法分享
                if (partyBuildModels == null) {
                    break;
                }
                // The share link is built from the item id. Video items use the fixed share image,
                // others use their own image URL. The card image is sent as well.
                showPopueWindowShare(partyBuildModels.getId(), partyBuildModels.getTitle(), AbConstant.BASESHARE_URL + "share/partybuild/info?id=" + partyBuildModels.getId(), partyBuildModels.getTitle(), "1".equals(partyBuildModels.getContentType()) ? AbConstant.BASESHARE_IMGURL : AbConstant.BASEIMG_URL + partyBuildModels.getImgUrl(), AbConstant.BASEIMG_URL + partyBuildModels.getCard(), 6, 0);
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
    public void onStop() {
        super.onStop();
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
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
            // A failed request leaves partyBuildModels null, which both OnTaskDone and share
            // handle.
            partyBuildModels = CMApplication.cRequest.getPartybuildById(CMApplication.preferences.getString("token"), id);
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                ll_item.setVisibility(View.VISIBLE);
                if (partyBuildModels != null) {
                    tv_title.setText(partyBuildModels.getTitle());
                    // Author, three spaces, then a friendly time. A null create time gives an
                    // empty time part instead of an error.
                    tv_time.setText("" + partyBuildModels.getAuthor() + "   " + (partyBuildModels.getCreateTime() != null ? AbDateUtil.friendlyTimeFormat(partyBuildModels.getCreateTime()) : ""));
                    // contentType "1" 视频，其余为图文
                    if ("1".equals(partyBuildModels.getContentType())) {
                        // The video URL is the image base URL plus the item's relative path.
                        jcVideoPlayer.setUp(AbConstant.BASEIMG_URL + partyBuildModels.getVideoUrl(), 1, "");
                        // Glide's frame option is in microseconds, so the thumbnail is the frame
                        // one second into the video, cropped to fill.
                        Glide.with(mActivity).setDefaultRequestOptions(new RequestOptions().frame(1000000).centerCrop()).load(AbConstant.BASEIMG_URL + partyBuildModels.getVideoUrl()).into(jcVideoPlayer.thumbImageView);
                        jcVideoPlayer.setVisibility(View.VISIBLE);
                        wv.setVisibility(View.GONE);
                    } else {
                        jcVideoPlayer.setVisibility(View.GONE);
                        wv.setVisibility(View.VISIBLE);
                        // Only one of the player and the WebView is visible; the other is set GONE
                        // in each branch.
                        wv.loadDataWithBaseURL(null, html + partyBuildModels.getContent(), "text/html", "utf-8", null);
                    }
                } else {
                    showToast("亲，没有数据哦");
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

    // 视频全屏显示
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second full-screen request while one is showing is refused at once through its own
        // callback, so only one custom view is ever attached.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // The decor view covers the whole window, so the holder sits above the toolbar and the
        // page.
        ViewGroup parent = (ViewGroup) mActivity.getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(mActivity);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        parent.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    // 隐藏视频全屏
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        ViewGroup parent = (ViewGroup) getWindow().getDecorView();
        parent.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // The callback runs after the holder is removed, so the WebView takes its video back into
        // an unobstructed page.
        customViewCallback.onCustomViewHidden();
        wv.setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // FLAG_FULLSCREEN is the mask, so flag 0 clears it and shows the status bar, while
        // FLAG_FULLSCREEN sets it and hides the bar.
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 全屏容器界面：black, and it takes every touch so nothing under the full-screen video reacts.
     * CommunitySpeakViewActivity uses it too.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first leaves full-screen video, then steps back in the page, then closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                hideCustomView();
            } else if (wv.canGoBack()) {
                wv.goBack();
            } else {
                finish();
            }
            // Back is always consumed here, so the default handling never runs for it.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
