/*
 * Shows one community item, picked by the "id" intent extra, with its comments in a
 * pull-to-refresh list below it. The inner LoadData task either fetches the item (state 0) into a
 * header that plays a video or renders HTML in a WebView, or posts a new comment (state 1).
 * Comment pages come from two AbTaskItem objects run on the shared AbTaskQueue: item1 reloads from
 * the start and item2 appends. Both use currentPage, which grows by the number of comments
 * received rather than by one. onResume rebuilds both items and runs item1, so the list reloads
 * whenever the screen returns to the front. WebView fullscreen video sits in a black container
 * over the window's decor view, and the back key leaves fullscreen first.
 */
package com.renrano.communityuser.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunitySpeakviewListAdapter;
import com.renrano.communityuser.bean.ThingArriveModels;
import com.renrano.communityuser.bean.ThingCommentModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.util.AbStrUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunitySpeakViewActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Self reference used as the Context inside anonymous listeners and the inner LoadData task,
     * where this would point at the inner object.
     */
    private CommunitySpeakViewActivity mActivity;
    private TextView title_name, tv_title, tv_time, tv_num;
    private LinearLayout back_layout, ll_net;
    private AbPullListView mAbPullListView;
    private CommunitySpeakviewListAdapter mAdapter = null;
    /**
     * Refresh task, built in getRefreshData and run from onResume, from pull-to-refresh and after
     * a posted comment; null until onResume has run.
     */
    AbTaskItem item1;
    AbTaskItem item2;
    private ImageView iv_right;
    private TextView tv_title1, tv_time1;
    private LinearLayout ll_add, ll_no, ll_pl;
    private EditText et_comment;
    private Button btn_comment;
    private RelativeLayout rl_comment;

    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Passed to the server as the page argument but advanced by the count of comments received.
     * For example, a full first page of 10 leaves it at 10, and a page of 3 after that leaves it
     * at 13.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * Result of the latest fetch: written in get() and read in update(), then cleared once copied
     * into mNewsList.
     */
    private List<ThingCommentModels> mList = new ArrayList<ThingCommentModels>();
    /**
     * Backing list handed to every adapter built here; refresh replaces its contents and load-more
     * appends to them.
     */
    private ArrayList<ThingCommentModels> mNewsList = new ArrayList<ThingCommentModels>();
    /**
     * Item detail loaded in state 0; sharing is ignored while it is null, and a successful post
     * bumps its comment count locally.
     */
    private ThingArriveModels thingArriveModels;

    //全屏显示
    private JCVideoPlayerStandard jcVideoPlayer;
    private View headerView;
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Shared by the fullscreen container and the video view inside it so both fill the whole
     * window.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private String id;

    private WebView wv;
    /**
     * Head and style prefix for the item's HTML; the content is appended directly after it, and
     * the img rule caps images at the view width.
     */
    private String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0,minimum-scale=0.5 maximum-scale=2.0, user-scalable=yes\">" +
            "<meta content=\"yes\" name=\"apple-mobile-web-app-capable\">" +
            "<meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\">" +
            "<meta content=\"telephone=no\" name=\"format-detection\">" +
            "<style type=\"text/css\">" +
            "body {font-family: Arial,\"microsoft yahei\",Verdana; padding: 0; margin:0; font-size:16px; color:#000; background: rgb(255,255,255); overflow-x:hidden; }" +
            "body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span,li class { -webkit-text-size-adjust: none}" +
            "h1,h2,h3,h4,h5,h6 { font-weight:normal; }" +
            "applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {    padding: 0;    margin: 0;    border: none}" +
            "img {padding:0; margin:0; vertical-align:top; border: none}" +
            "<li>,<ol>,ul {list-style: none outside none; padding: 0; margin: 0}" +
            "input[type=text],select {-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none;  font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}" +
            "body { width:100%;}" +
            "p { color:#666; line-height:1.6em; margin-bottom:10px;}" +
            " img { max-width:100%; width:auto !important; height:auto !important; margin-bottom:10px;}" +
            "</style>";

    /**
     * Handler whose message 1 redraws the adapter, so mAdapter must already exist when such a
     * message arrives.
     */
    public UpdateFavorableUI updateUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_speakview);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        // Must be set before initViews, because initViews calls loadData, which passes mActivity
        // to the progress-dialog thread.
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        // Inflated without a parent and attached as a list header at 138, so its child views are
        // looked up on headerView and scroll with the comments.
        headerView = getLayoutInflater().inflate(R.layout.layout_community_speakview, null);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_num = (TextView) headerView.findViewById(R.id.tv_num);
        wv = (WebView) headerView.findViewById(R.id.wv);
        tv_title1 = (TextView) headerView.findViewById(R.id.tv_title1);
        tv_time1 = (TextView) headerView.findViewById(R.id.tv_time1);
        jcVideoPlayer = (JCVideoPlayerStandard) headerView.findViewById(R.id.videoplayer);
        ll_no = (LinearLayout) headerView.findViewById(R.id.ll_no);
        ll_pl = (LinearLayout) headerView.findViewById(R.id.ll_pl);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        mAbPullListView.addHeaderView(headerView);
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        // Hidden until the item detail arrives; OnTaskDone in state 0 makes it visible.
        mAbPullListView.setVisibility(View.GONE);

        // state is still 0 here, so this first load fetches the item detail, not a comment post.
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        mAbPullListView.setOnItemClickListener(this);
        btn_comment.setOnClickListener(this);
        ll_add.setVisibility(View.VISIBLE);
        ll_add.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_right.setImageDrawable(getResources().getDrawable(R.mipmap.icon_groupbuy_share));
        WebChromeClient wvcc = new WebChromeClient();
        WebSettings wSet = wv.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setUseWideViewPort(true);
        wSet.setAllowFileAccess(true);
        wSet.setSupportZoom(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wSet.setDefaultFontSize(40);
        wv.setWebChromeClient(wvcc);
        //链接在当前WebView中打开
        WebViewClient wvcs = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wv.loadUrl(url);
                return true;
            }
        };
        wv.setWebViewClient(wvcs);
        // Replaces the plain client set at 167 so that fullscreen video requests are routed to
        // showCustomView and hideCustomView.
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

            //视频加载添加默认图标
            @Override
            public View getVideoLoadingProgressView() {
                // A blank full-size frame is returned as the loading view, so nothing is drawn
                // while a video buffers.
                FrameLayout frameLayout = new FrameLayout(mActivity);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }
        });
        initActions();
    }

    @Override
    protected void initActions() {
        // Cleared here; OnTaskDone later sets the title, cut to at most 10 characters.
        title_name.setText("");
    }

    /**
     * Selects what LoadData does: 0 fetches the item, 1 posts the comment text. Only the comment
     * button sets it, and nothing sets it back to 0.
     */
    private int state = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.ll_add:
            case R.id.iv_right:
                // Tapping share before the item has loaded does nothing.
                if (thingArriveModels == null) {
                    break;
                }
                // The share link is BASESHARE_URL plus the item id. Items with content type "1"
                // (video) share the fixed BASESHARE_IMGURL image, and all others share their own
                // imgUrl.
                showPopueWindowShare(thingArriveModels.getId(), thingArriveModels.getTitle(), AbConstant.BASESHARE_URL+"share/policy/info?id="+ thingArriveModels.getId(), thingArriveModels.getTitle(), "1".equals(thingArriveModels.getContentType()) ? AbConstant.BASESHARE_IMGURL : AbConstant.BASEIMG_URL + thingArriveModels.getImgUrl(), AbConstant.BASEIMG_URL + thingArriveModels.getCard(), 7, 0);
                break;
            case R.id.btn_comment:
                if (AbAppUtil.isNetworkAvailable(this)) {
                    // A null Editable is treated as an empty comment; text that AbStrUtil.isEmpty
                    // rejects only shows a toast.
                    String comment = et_comment.getText() == null ? "" : et_comment.getText().toString();
                    boolean isEmpty = AbStrUtil.isEmpty(comment);
                    if (!isEmpty) {
                        // Switches LoadData to posting before it runs.
                        state = 1;
                        loadData();
                    } else {
                        showToast("请填写评论内容");
                    }
                } else {
                    showToast("亲，请检查您的网络设置");
                }
                break;
        }
    }

    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            // LoadData's TaskMain does the network call and its OnTaskDone applies the result to
            // the views.
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    private void refreshListView() {
        // The listener reads the item1 and item2 fields when a pull fires, not when it is set.
        // That is why onResume may install it before creating the items.
        mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                mAbTaskQueue.execute(item1);
            }

            @Override
            public void onLoadMore() {
                mAbTaskQueue.execute(item2);
            }
        });
    }

    /**
     * Set to 1 after a comment is posted so the next refresh scrolls the list and then resets the
     * flag.
     */
    private int pl = 0;
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                // A refresh always restarts from offset 0.
                currentPage = 0;
                //刷新只加载第一页数据
                mList = CMApplication.cRequest.getThingArriveCommentById(CMApplication.preferences.getString("token"), getIntent().getStringExtra("id"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                // Refresh replaces the shown comments rather than adding to them.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    // A new adapter is built on each refresh instead of reusing the old one.
                    mAdapter = new CommunitySpeakviewListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    mList = new ArrayList<>();
                    ThingCommentModels thingCommentModels = new ThingCommentModels();
                    thingCommentModels.setMemberId("-1");
                    mList.add(thingCommentModels);
                    mAdapter = new CommunitySpeakviewListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // The empty-state view in the header is shown when the server returns no
                    // comments or null.
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Both branches add the number of comments received. For example, 10 returned
                // moves currentPage from 0 to 10, and 4 returned moves it to 4.
                if (mNewsList.size() != pageSize) {
                    currentPage = currentPage + mNewsList.size();
                } else {
                    currentPage = currentPage + pageSize;
                }
                mAbPullListView.stopRefresh();
                if (pl == 1) {
                    // Runs only after a successful post, and scrolls the list to position 2.
                    mAbPullListView.setSelection(2);
                    mAdapter.notifyDataSetChanged();
                    pl = 0;
                }
            }
        };
    }

    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                // Uses currentPage as left by the previous fetch; it is not reset, so the request
                // continues from the last offset.
                mList = CMApplication.cRequest.getThingArriveCommentById(CMApplication.preferences.getString("token"), getIntent().getStringExtra("id"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    // Load-more appends, so earlier pages stay in mNewsList.
                    mNewsList.addAll(mList);
                    mAdapter = new CommunitySpeakviewListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    // Scrolls to the old offset plus the new count before currentPage is advanced.
                    // For example, with currentPage 10 and 10 new comments it moves to position
                    // 20.
                    mAbPullListView.setSelection(currentPage + mList.size());
                    if (mList.size() != pageSize) {
                        currentPage = currentPage + mList.size();
                    } else {
                        currentPage = currentPage + pageSize;
                    }
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // An empty page appends nothing and leaves currentPage unchanged, so the next
                    // pull asks for the same offset again.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Ends the footer loading state in both branches.
                mAbPullListView.stopLoadMore();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inspectNet comes from the base activity; the network banner follows its result.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
        boolean isNetworkAvailable = AbAppUtil.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            // The dialog opened here is closed in item1's update.
            LoadDialog.show(mActivity);
            // Install the pull listener, build both tasks, then run the refresh. Every resume
            // therefore reloads the first page of comments.
            refreshListView();
            getRefreshData();
            getMoreList();
            mAbTaskQueue.execute(item1);
        } else {
            // Without a network the banner stays visible and no comments are loaded.
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
    }

    class LoadData implements ThreadWithProgressDialogTask {
        String json,data;

        @Override
        public boolean TaskMain() {
            // TaskMain returns true in both states whatever the server answers; failures show up
            // as null fields in OnTaskDone.
            if (state == 0) {
                thingArriveModels = CMApplication.cRequest.getThingArriveById(CMApplication.preferences.getString("token"), getIntent().getStringExtra("id"));
            } else if (state == 1) {
                // The comment text is read from et_comment at send time, together with the stored
                // token and communityId preferences.
                json = CMApplication.cRequest.postThingArriveCommentById(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), getIntent().getStringExtra("id"), et_comment.getText().toString());
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (state == 0) {
                    mAbPullListView.setVisibility(View.VISIBLE);
                    if (thingArriveModels != null) {
                        tv_num.setText("评论列表（" + thingArriveModels.getCommentNum() + "）");
                        // Titles longer than 10 characters are cut; a 14-character title shows
                        // only its first 10.
                        title_name.setText(thingArriveModels.getTitle().length() > 10 ? thingArriveModels.getTitle().substring(0, 10) : thingArriveModels.getTitle());
                        if ("1".equals(thingArriveModels.getContentType())) {
                            jcVideoPlayer.setUp(AbConstant.BASEIMG_URL + thingArriveModels.getVideoUrl(), 1, "");
                            // Glide's frame option is in microseconds, so the thumbnail is the
                            // video frame at 1 second.
                            Glide.with(mActivity).setDefaultRequestOptions(new RequestOptions().frame(1000000).centerCrop()).load(AbConstant.BASEIMG_URL + thingArriveModels.getVideoUrl()).into(jcVideoPlayer.thumbImageView);
                            tv_title1.setText("【" + thingArriveModels.getTitle() + "】");
                            tv_time1.setText("" + thingArriveModels.getAuthor() + "   " + (thingArriveModels.getCreateTime() != null ? AbDateUtil.friendlyTimeFormat(thingArriveModels.getCreateTime()) : ""));
                            tv_title1.setVisibility(View.VISIBLE);
                            tv_time1.setVisibility(View.VISIBLE);
                            jcVideoPlayer.setVisibility(View.VISIBLE);
                            tv_title.setVisibility(View.GONE);
                            tv_time.setVisibility(View.GONE);
                            wv.setVisibility(View.GONE);
                        } else {
                            tv_title1.setVisibility(View.GONE);
                            tv_time1.setVisibility(View.GONE);
                            jcVideoPlayer.setVisibility(View.GONE);
                            tv_title.setVisibility(View.VISIBLE);
                            tv_time.setVisibility(View.VISIBLE);
                            wv.setVisibility(View.VISIBLE);
                            tv_title.setText("【" + thingArriveModels.getTitle() + "】");
                            tv_time.setText("" + thingArriveModels.getAuthor() + "   " + (thingArriveModels.getCreateTime() != null ? AbDateUtil.friendlyTimeFormat(thingArriveModels.getCreateTime()) : ""));
                            // The item's HTML is loaded with a null base URL after the style
                            // prefix, so relative links in the content have no base to resolve
                            // against.
                            wv.loadDataWithBaseURL(null, html + thingArriveModels.getContent(), "text/html", "utf-8", null);
                        }

                    }
                } else if (state == 1) {
                    // A null or empty reply only shows the no-data toast.
                    if (json != null && !json.equals("")) {
                        data = new JSONObject(json).optString("data");
                        String msg = new JSONObject(json).optString("message");
                        // optString returns an empty string for a missing key, so a reply without
                        // a code falls through to the message toast.
                        String code = new JSONObject(json).optString("code");
                        // On 201 the count is bumped locally instead of refetching the item, pl is
                        // set and item1 reloads the comments. The input is cleared only after that
                        // reload is queued.
                        if (code.equals("201")) {
                            thingArriveModels.setCommentNum(thingArriveModels.getCommentNum()+1);
                            tv_num.setText("评论列表（" + thingArriveModels.getCommentNum() + "）");
                            LoadDialog.show(mActivity);
                            pl = 1;
                            mAbTaskQueue.execute(item1);
                            et_comment.setText("");
                        } else if (code.equals("403")) {
                            // A 403 reply opens the popup from showPopueWindowHouse instead of a
                            // toast.
                            showPopueWindowHouse();
                        } else {
                            showToast(msg);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }

                }
            } catch (Exception e) {
                // JSON errors or a null title are printed and swallowed; OnTaskDone still returns
                // true.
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
     * Message 1 redraws the adapter; any other what value is ignored.
     */
    public class UpdateFavorableUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    // 视频全屏显示
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // The WebView is told at once that the second fullscreen view has been dismissed, so
            // it does not wait for it.
            callback.onCustomViewHidden();
            return;
        }
        ViewGroup parent = (ViewGroup) mActivity.getWindow().getDecorView();
        // Uses the black, touch-consuming container class declared in
        // CommunityPartybuildViewActivity.
        fullscreenContainer = new CommunityPartybuildViewActivity.FullscreenHolder(mActivity);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        // Adding the container to the decor view makes it cover the whole window, title bar
        // included.
        parent.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        // Kept so hideCustomView can tell the WebView that fullscreen has ended.
        customViewCallback = callback;
    }

    // 隐藏视频全屏
    private void hideCustomView() {
        if (customView == null) {
            // 不是全屏播放状态
            return;
        }
        // 还原状态栏
        setStatusBarVisibility(true);
        // 全屏的视图移除显示集合中并设置为null，提供下次进行全屏显示
        ViewGroup parent = (ViewGroup) getWindow().getDecorView();
        // The container is removed and both fields are nulled before the WebView is notified, so a
        // new fullscreen request can start cleanly.
        parent.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        // 重新显示视频webView时把它给show出来
        wv.setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags uses FLAG_FULLSCREEN as the mask: hiding sets the flag and showing clears it,
        // leaving other window flags untouched.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 全屏容器界面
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
        // Back first leaves fullscreen video, then steps back in WebView history, and only then
        // closes the screen. Returning true keeps the base class from also handling it.
        int keyCode1 = keyCode;
        switch (keyCode1) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {   //判断全屏状态
                    hideCustomView();
                } else if (wv.canGoBack()) {    //判断是否能进行后退
                    wv.goBack();
                } else {
                    finish();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The switch has no cases, so tapping a comment row does nothing.
        switch (parent.getId()) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the app-wide VideoPlaying marker is set, all JCVideoPlayer playback is released on
        // stop and the marker is cleared.
        if (CMApplication.purseApp.VideoPlaying != null) {
            JCVideoPlayer.releaseAllVideos();
            CMApplication.purseApp.VideoPlaying = null;
        }
    }
}
