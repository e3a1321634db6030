/*
 * Shows one event's video with its title, author and time above a paged comment list, and lets the
 * user post a comment and share the event. LoadData, steered by the state field, either fetches
 * the event (state 0) or posts a comment (state 1), behind a progress dialog. The queue items
 * item1 and item2 fetch the first and the following comment pages into mList and merge them into
 * mNewsList. currentPage is an offset counted in comments, and both items read and update it.
 * onResume rebuilds both items and runs item1, and a successful post runs item1 again.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 有声必达视频详情：视频、标题、来源和时间，评论列表与发表评论，分享。
 * The video twin of CommunitySpeakViewActivity; reads the event "id" extra.
 */
public class CommunitySpeakShipinViewActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CommunitySpeakShipinViewActivity mActivity;
    private TextView title_name, tv_title, tv_time, tv_num;
    private LinearLayout back_layout, ll_net;
    private AbPullListView mAbPullListView;
    private CommunitySpeakviewListAdapter mAdapter = null;
    /**
     * item1 reloads from offset 0 and item2 appends the next comments; both are rebuilt on every
     * onResume.
     */
    AbTaskItem item1;
    AbTaskItem item2;
    private ImageView iv_right;
    private LinearLayout ll_add, ll_no;
    private EditText et_comment;
    private Button btn_comment;

    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Offset of the next comment to fetch, sent as a string with pageSize; for example, after
     * pages of 10 and then 7 comments it is 17.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * The last raw page fetched by a task item; update copies it into mNewsList.
     */
    private List<ThingCommentModels> mList = new ArrayList<ThingCommentModels>();
    /**
     * Every comment currently shown; a new adapter is built over it after each fetch.
     */
    private ArrayList<ThingCommentModels> mNewsList = new ArrayList<ThingCommentModels>();
    /**
     * Null until the state 0 load returns; sharing and the comment counter both rely on it.
     */
    private ThingArriveModels thingArriveModels;

    private JCVideoPlayerStandard jcVideoPlayer;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_speakview);
        mAbTaskQueue = AbTaskQueue.getInstance();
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
        // The player, title, time, count and empty view are in a list header, so they scroll with
        // the comments.
        headerView = getLayoutInflater().inflate(R.layout.layout_community_speakshipinview, null);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_num = (TextView) headerView.findViewById(R.id.tv_num);
        jcVideoPlayer = (JCVideoPlayerStandard) headerView.findViewById(R.id.videoplayer);
        ll_no = (LinearLayout) headerView.findViewById(R.id.ll_no);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        mAbPullListView.addHeaderView(headerView);
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        // The list, and with it the header holding the video, stays hidden until the event load
        // returns.
        mAbPullListView.setVisibility(View.GONE);

        // state is still 0 here, so this call fetches the event; the comments load separately from
        // onResume.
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
        initActions();
    }

    @Override
    protected void initActions() {
        // Left blank until the event arrives and OnTaskDone sets the shortened title.
        title_name.setText("");
    }

    /**
     * 0 loads the event, 1 posts the comment.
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
                // Sharing needs the loaded event.
                if (thingArriveModels == null) {
                    break;
                }
                // A video event is shared with the fixed share picture.
                showPopueWindowShare(thingArriveModels.getId(), thingArriveModels.getTitle(), AbConstant.BASESHARE_URL+"share/policy/info?id="+ thingArriveModels.getId(), thingArriveModels.getTitle(), AbConstant.BASESHARE_IMGURL, AbConstant.BASEIMG_URL + thingArriveModels.getCard(), 7, 0);
                break;
            case R.id.btn_comment:
                if (AbAppUtil.isNetworkAvailable(this)) {
                    // A null text counts as empty, so an empty box shows a prompt instead of
                    // posting.
                    String comment = et_comment.getText() == null ? "" : et_comment.getText().toString();
                    if (!AbStrUtil.isEmpty(comment)) {
                        // state must be set before loadData so that TaskMain takes the posting
                        // branch.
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
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    private void refreshListView() {
        // The listener only queues the current item1 or item2, so a pull uses whichever items
        // onResume built last.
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
     * Set to 1 after a comment is posted so the next refresh scrolls to the list; update resets it
     * to 0.
     */
    private int pl = 0;
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                // A refresh starts again from offset 0.
                currentPage = 0;
                // The event id is read from the launching intent each time.
                mList = CMApplication.cRequest.getThingArriveCommentById(CMApplication.preferences.getString("token"), getIntent().getStringExtra("id"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                // Cleared first so a refresh replaces the shown comments instead of adding to
                // them.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mList.clear();
                } else {
                    ll_no.setVisibility(View.VISIBLE);
                }
                // A new adapter over the same mNewsList is set on every refresh.
                mAdapter = new CommunitySpeakviewListAdapter(mNewsList, mActivity, 0);
                mAbPullListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // The next load-more starts after the comments now shown.
                currentPage = currentPage + mNewsList.size();
                mAbPullListView.stopRefresh();
                // After a new comment the list scrolls past the header to the comments.
                if (pl == 1) {
                    mAbPullListView.setSelection(2);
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
                // Starts at currentPage, the number of comments already shown.
                mList = CMApplication.cRequest.getThingArriveCommentById(CMApplication.preferences.getString("token"), getIntent().getStringExtra("id"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunitySpeakviewListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    // Moves the selection to the first new row; for example, with 10 shown and 5
                    // new it selects 15, and then currentPage becomes 15.
                    mAbPullListView.setSelection(currentPage + mList.size());
                    currentPage = currentPage + mList.size();
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // An empty page leaves currentPage unchanged, so the next load-more asks for
                    // the same offset.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Called on both branches so the footer always leaves its loading state.
                mAbPullListView.stopLoadMore();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
        // Each return to the screen reloads the first page of comments.
        if (AbAppUtil.isNetworkAvailable(this)) {
            // The dialog is dismissed in item1's update once the first page arrives.
            LoadDialog.show(mActivity);
            refreshListView();
            // Both items are rebuilt before item1 runs, so every run uses fresh listeners.
            getRefreshData();
            getMoreList();
            mAbTaskQueue.execute(item1);
        } else {
            // With no network the banner shows whatever inspectNet reported, and no comments are
            // loaded.
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
    }

    class LoadData implements ThreadWithProgressDialogTask {
        String json,data;

        @Override
        public boolean TaskMain() {
            // TaskMain follows the state set by the caller; any other value fetches nothing, and
            // OnTaskDone then does nothing either.
            if (state == 0) {
                thingArriveModels = CMApplication.cRequest.getThingArriveById(CMApplication.preferences.getString("token"), getIntent().getStringExtra("id"));
            } else if (state == 1) {
                // The comment text is read from the box when the task runs, not at the moment of
                // the tap.
                json = CMApplication.cRequest.postThingArriveCommentById(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), getIntent().getStringExtra("id"), et_comment.getText().toString());
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (state == 0) {
                    // The list is shown even when the event is null, which leaves an empty header.
                    mAbPullListView.setVisibility(View.VISIBLE);
                    if (thingArriveModels != null) {
                        tv_num.setText("评论列表（" + thingArriveModels.getCommentNum() + "）");
                        // The title bar shows at most the first 10 characters.
                        title_name.setText(thingArriveModels.getTitle().length() > 10 ? thingArriveModels.getTitle().substring(0, 10) : thingArriveModels.getTitle());
                        // The video path is relative and is joined to the base image URL, both for
                        // the player and for the thumbnail below.
                        jcVideoPlayer.setUp(AbConstant.BASEIMG_URL + thingArriveModels.getVideoUrl(), 1, "");
                        // The frame at 1 second (Glide counts microseconds) is the thumbnail.
                        Glide.with(mActivity).setDefaultRequestOptions(new RequestOptions().frame(1000000).centerCrop()).load(AbConstant.BASEIMG_URL + thingArriveModels.getVideoUrl()).into(jcVideoPlayer.thumbImageView);
                        tv_title.setText("【" + thingArriveModels.getTitle() + "】");
                        // When the create time is null, only the author is shown.
                        tv_time.setText("" + thingArriveModels.getAuthor() + "   " + (thingArriveModels.getCreateTime() != null ? AbDateUtil.friendlyTimeFormat(thingArriveModels.getCreateTime()) : ""));
                    }
                } else if (state == 1) {
                    // Back to loading once the comment is sent, so a later loadData loads again.
                    state = 0;
                    if (json != null && !json.equals("")) {
                        data = new JSONObject(json).optString("data");
                        String msg = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        // 201 means the comment was posted: the count rises by one locally, then
                        // item1 reloads from offset 0 with pl set, so the list scrolls down to the
                        // comments.
                        if (code.equals("201")) {
                            thingArriveModels.setCommentNum(thingArriveModels.getCommentNum()+1);
                            tv_num.setText("评论列表（" + thingArriveModels.getCommentNum() + "）");
                            LoadDialog.show(mActivity);
                            pl = 1;
                            mAbTaskQueue.execute(item1);
                            // The box is cleared only on success, so after a failure the text
                            // stays for another try.
                            et_comment.setText("");
                        } else if (code.equals("403")) {
                            showPopueWindowHouse();
                        } else {
                            showToast(msg);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }
                }
            } catch (Exception e) {
                // Errors are only logged; in the posting branch state has already been reset to 0.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getId();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The video stops when the screen is no longer visible.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }
}
