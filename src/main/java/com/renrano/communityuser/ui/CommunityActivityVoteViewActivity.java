/*
 * Shows one community vote activity, picked by the "id" intent extra, and lets a logged-in user
 * vote for candidates. loadingData hands a loaddata task to ThreadWithProgressDialog, and the
 * shared state field picks the work. With 0 the task fetches the activity and fills the header,
 * the WebView body and the candidate list; with 1 it posts the chosen candidate ids. A vote
 * answered with code "201" sets state back to 0 and queries again. Choices live in the isCandidate
 * flags of dList, changed by onItemClick and read when the vote button is pressed. Full-screen
 * WebView video goes into a black holder on the window decor view, removed on hide or Back.
 */
package com.renrano.communityuser.ui;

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
import com.renrano.communityuser.bean.ActivityModels;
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
 * 活动投票
 */
public class CommunityActivityVoteViewActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener {

    /**
     * Set in onCreate to the newest instance and used as the Context for dialogs, the task runner
     * and the video loading view.
     */
    public static CommunityActivityVoteViewActivity mActivity;

    private LinearLayout back_layout;
    private TextView title_name;
    private LinearLayout ll_net;
    private LinearLayout ll_add;
    private TextView tv_community_name;

    private ImageView iv_right;

    /**
     * HTML head and CSS placed in front of the activity content before it is loaded into wv, so
     * images are capped at the view width and paragraphs get the grey text style.
     */
    private String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0," +
            "minimum-scale=0.5 maximum-scale=2.0, user-scalable=yes\">" +
            "<meta content=\"yes\" name=\"apple-mobile-web-app-capable\">" +
            "<meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\">" +
            "<meta content=\"telephone=no\" name=\"format-detection\">" +
            "<style type=\"text/css\">" +
            "body {" +
            "font-family: Arial,\"microsoft yahei\",Verdana; padding: 0; margin:0; font-size:16px; color:#000;" +
            " background: rgb(255,255,255); overflow-x:hidden; }" +
            "body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span,li class { -webkit-text-size-adjust: none}" +
            "h1,h2,h3,h4,h5,h6 { font-weight:normal; }" +
            "applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe," +
            "img,object,p,span {    padding: 0;    margin: 0;    border: none}" +
            "img {padding:0; margin:0; vertical-align:top; border: none}" +
            "<li>,<ol>,ul {" +
            "list-style: none outside none; padding: 0; margin: 0}" +
            "input[type=text],select {-webkit-appearance:none;" +
            " -moz-appearance: none; margin:0; padding:0; background:none; border:none;  font-size:14px; " +
            "text-indent:3px; " +
            "font-family: Arial,\"microsoft yahei\",Verdana;}" +
            "body { width:100%;}" +
            "p { color:#666; line-height:1.6em; margin-bottom:10px;} " +
            "img { max-width:100%; width:auto !important; height:auto !important; margin-bottom:10px;}" +
            "</style>";
    private WebView wv;
    private ActivityModels activityModels;

    private ImageView img;
    private RoundImageView img_head;
    private TextView tv_title, tv_time, tv_number;

    /**
     * Copied from the fetched model; the vote button only sends a vote while this equals "false".
     */
    private String enrollmentStatus;//是否已投票 true已投票  false未投票

    private RelativeLayout rl_toupiao; // 投票
    private AppListView listView;//投票列表

    /**
     * Non-null only while a WebView video is full screen; showCustomView sets it with
     * fullscreenContainer and customViewCallback, and hideCustomView clears it.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    private CustomViewCallback customViewCallback;
    /**
     * Match-parent params shared by the video view inside its holder and by the holder inside the
     * decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private CommunityActivityVoteListAdapter adapter;
    private List<VoteCandidatesModels> dList;
    private String checkStatus;//0只能投一票，1可投多票

    private String id;//活动id

    private LinearLayout ll_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_activityvoteview);
        // Assigned before initViews, because loadingData and the task use mActivity as their
        // Context.
        mActivity = CommunityActivityVoteViewActivity.this;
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

        // The activity id read here is sent with both the query and the vote, and passed to the
        // login screen.
        if (getIntent().getStringExtra("id") != null) {
            id = getIntent().getStringExtra("id");
        } else {
            showToast("未查到信息！");
            finish();
        }

        initEvents();

        // The content area stays hidden until the first query finishes; OnTaskDone for state 0
        // shows it even when the model came back null.
        ll_item.setVisibility(View.GONE);
        // state is still 0 here, so this first task run queries the activity.
        loadingData();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Reloads the current page each time the activity leaves the screen, so page state such as
        // a playing video starts over.
        wv.reload();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        rl_toupiao.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        ll_add.setVisibility(View.VISIBLE);
        ll_add.setOnClickListener(this);
        iv_right.setOnClickListener(this);

        // This plain client is replaced by the video-aware client set below; only the last
        // setWebChromeClient call takes effect.
        WebChromeClient wvcc = new WebChromeClient();
        WebSettings wvsetting = wv.getSettings();
        wvsetting.setJavaScriptEnabled(true);
        wvsetting.setUseWideViewPort(true);
        wvsetting.setAllowFileAccess(true);
        wvsetting.setSupportZoom(true);
        wvsetting.setLoadWithOverviewMode(true);
        wvsetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvsetting.setDefaultFontSize(40);
        wv.setWebChromeClient(wvcc);

        // Loads every link navigation inside this same WebView and reports it as handled, so no
        // outside browser opens.
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wv.loadUrl(url);
                return true;
            }
        };
        wv.setWebViewClient(wvc);
        wv.setWebChromeClient(new WebChromeClient() {

            // Shown while a video loads: an empty frame that fills its parent.
            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(mActivity);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // WebView asks for full-screen video here; the view and callback go to
                // showCustomView.
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });

        initActions();
    }


    @Override
    protected void initActions() {
        title_name.setText("活动投票");
        tv_community_name.setText(CMApplication.preferences
                .getString("communityName"));
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageDrawable(getResources().getDrawable(R.mipmap.icon_groupbuy_share));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                CommunityActivityVoteViewActivity.this.finish();
                break;

            case R.id.iv_right:// 分享
            case R.id.ll_add:

                // activityModels is null until the first query succeeds, so tapping share before
                // that does nothing.
                if (activityModels == null) {
                    break;
                }
                // The share link is the vote page with the activity id, e.g. id 15 gives
                // BASESHARE_URL + "share/vote?id=15"; the image and card paths get BASEIMG_URL in
                // front.
                showPopueWindowShare(
                        activityModels.getId(),
                        activityModels.getTitle(),
                        AbConstant.BASESHARE_URL + "share/vote?id=" + activityModels.getId(),
                        activityModels.getTitle(),
                        AbConstant.BASEIMG_URL + activityModels
                                .getImgUrl(), AbConstant.BASEIMG_URL
                                + activityModels.getCard(),
                        2, 0);

                break;
            case R.id.rl_toupiao:
                // 投票
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    // Only a vote not yet cast ("false") is sent; the loading dialog shows for it.
                    if ("false".equals(enrollmentStatus)) {
                        // The dialog opens before the checks, so each early return below dismisses
                        // it; after loadingData, OnTaskDone or the no-network branch dismisses it.
                        LoadDialog.show(mActivity);
                        if (dList == null || dList.size() == 0) {
                            showToast("没有可以投的票");
                            LoadDialog.dismiss(mActivity);
                            return;
                        }
                        // Builds a comma-separated list of chosen candidate ids, e.g. candidates 3
                        // and 7 checked give "3,7,", then "3,7" once the trailing comma is cut.
                        ids = "";
                        for (int i = 0; i < dList.size(); i++) {
                            if (dList.get(i).isCandidate()) {
                                ids += dList.get(i).getVoteCandidateId() + ",";
                            }
                        }
                        // An empty string means no candidate was chosen, so no request is sent.
                        if ("".equals(ids)) {
                            showToast("请投票");
                            LoadDialog.dismiss(mActivity);
                            return;
                        }
                        ids = ids.substring(0, ids.length() - 1);
                        // Switches the shared task mode to posting before the task starts.
                        state = 1;
                        loadingData();
                    }
                } else {
                    // 登录操作
                    Intent data = new Intent(this, LoginActivity.class);
                    data.putExtra("type", "2");//跳转到登陆界面的页面类型标记
                    data.putExtra("id", id);//活动id
                    startActivity(data);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The no-network banner is refreshed each time the screen comes back to the front.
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
            case R.id.lv:// 投票选择
                // With "0" a tap clears every flag and selects only the tapped row, so tapping a
                // chosen row keeps it chosen; any other value, null included, toggles the tapped
                // row alone.
                if ("0".equals(checkStatus)) {//只能选一个
                    for (int i = 0; i < dList.size(); i++) {
                        dList.get(i).setCandidate(false);
                    }
                    dList.get(position).setCandidate(true);
                } else {
                    dList.get(position).setCandidate(!dList.get(position).isCandidate());
                }
                // Redraws the rows so the changed flags show.
                adapter.notifyDataSetChanged();
                break;
        }
    }


    private void loadingData() {
        // Without a network no task starts; the dismiss here closes the dialog the vote button may
        // have opened.
        if (AbAppUtil.isNetworkAvailable(CommunityActivityVoteViewActivity.this))//判断网络
        {
            ThreadWithProgressDialog tpd = new ThreadWithProgressDialog();
            // Runs a new loaddata task under a progress dialog with the loading message; the task
            // reads state to choose between querying and voting.
            tpd.Run(CommunityActivityVoteViewActivity.mActivity, new loaddata(),
                    "亲，正在努力加载...");
        } else {
            LoadDialog.dismiss(mActivity);
            showToast("亲，请检查您的网络设置");
        }
    }


    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()//UIL
            .cacheInMemory(true).cacheOnDisk(true).build();// 设置下载的图片缓存在内存和磁盘中

    /**
     * Raw response of the vote request, read by OnTaskDone when state is 1.
     */
    private String json;
    private int state = 0;//0查询，1 投票
    private String ids;

    /**
     * TaskMain stores each request result in a field instead of returning it, and always reports
     * success, so OnTaskDone checks for a null model or empty response itself.
     */
    class loaddata implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            if (state == 0) {
                activityModels = CMApplication.cRequest
                        .getActivityVoteView(
                                CMApplication.preferences
                                        .getString("token"), id);
            } else if (state == 1) {
                json = CMApplication.cRequest
                        .postActivityVote(CMApplication.preferences
                                .getString("token"), id, ids);
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            // Any exception while applying the result, such as a malformed response, is printed
            // and the view updates stop at that point.
            try {
                LoadDialog.dismiss(mActivity);
                if (state == 0) {
                    ll_item.setVisibility(View.VISIBLE);
                    if (activityModels != null) {
                        ImageLoader.getInstance().displayImage(
                                AbConstant.BASEIMG_URL + activityModels.getImgUrl(), img,
                                mOptions);
                        tv_title.setText(activityModels.getTitle());
                        //截止时间
                        tv_time.setText("截止时间：" + activityModels.getStopTime());
                        tv_number.setText(activityModels.getAlreadyVoteNum() + "人参与");
                        // A null base URL loads the page with no origin; html gives the head and
                        // styles in front of the content.
                        wv.loadDataWithBaseURL(null, html + activityModels.getContent(), "text/html", "utf-8", null);

                        enrollmentStatus = activityModels.getEnrollmentStatus();
                        // An activity already voted in hides the vote button, so no second vote
                        // can be sent from this screen.
                        if ("true".equals(enrollmentStatus)) {
                            rl_toupiao.setVisibility(View.GONE);
                        }

                        dList = activityModels.getCandidates();
                        checkStatus = activityModels.getCheckStatus();
                        // A null checkStatus gives the adapter 0; a value that is not a number
                        // throws here, and the try below catches it before the list is set.
                        adapter = new CommunityActivityVoteListAdapter(dList, mActivity, checkStatus == null ? 0 : Integer.parseInt(checkStatus));
                        listView.setAdapter(adapter);

                        // An activity status of "2" also hides the vote button.
                        if ("2".equals(activityModels.getActivityStatus())) {
                            rl_toupiao.setVisibility(View.GONE);
                        }
                    }
                } else if (state == 1) {
                    // An empty or null response changes nothing; only code "201" counts as
                    // success.
                    if (json != null && !json.equals("")) {
                        // The data field holds the text shown when the vote is refused.
                        String rMsg = new JSONObject(json).optString("data");
                        if (new JSONObject(json).optString("code").equals("201")) {
                            // Goes back to query mode and fetches again so the count and
                            // enrollment status update; the vote button is hidden right away as
                            // well.
                            state = 0;
                            loadingData();
                            rl_toupiao.setVisibility(View.GONE);
                            showToast("投票成功");
                        } else {
                            showToast(rMsg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            // 回调函数，被取消
            return false;
        }
    }

    /**
     * 视频播放相关的方法
     **/

    private void showCustomView(View view,
                                WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mActivity.getWindow().getDecorView();

        // 1. Add the custom view to the view hierarchy
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // The holder is black and takes every touch, so taps do not reach the page under the
        // full-screen video.
        fullscreenContainer = new FullscreenHolder(mActivity);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);

        // 2. Stash the current state
        customView = view;

        // 3. Change the state of the window
        setStatusBarVisibility(false);

        // 4. Stash the custom view callback
        customViewCallback = callback;
    }

    private void hideCustomView() {
        // 1. Check if the  custom view is currently in view
        if (customView == null) {
            return;
        }

        // 2. Restore the state to it's original form
        setStatusBarVisibility(true);

        // 3. Remove the custom view from the view hierarchy
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;

        // 4. Reset the custom view state
        customView = null;

        // 5. Tell the custom view callback that we've been destroyed
        customViewCallback.onCustomViewHidden();

        // Makes sure the page shows again once the video holder is gone.
        wv.setVisibility(View.VISIBLE);
    }

    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        /**
         * Returning true marks each touch as handled by the holder.
         */
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    private void setStatusBarVisibility(boolean visible) {
        // Passing 0 with the FULLSCREEN mask clears the flag and shows the status bar; passing the
        // flag sets it and hides the bar.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first leaves full-screen video, then steps back in page history, and only then
        // closes the screen; returning true keeps the default handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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

}
