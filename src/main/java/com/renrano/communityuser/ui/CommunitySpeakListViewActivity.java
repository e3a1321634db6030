/*
 * Shows one "有声必答" post in full, with its comments as a paged list underneath, and lets the user
 * post a comment or follow and unfollow the post. The post detail fills a header view that scrolls
 * with the comment list. The LoadData task serves detail loading, commenting, following and
 * unfollowing, and the shared state field chooses which. Comments load through two AbTaskItem
 * objects on the shared AbTaskQueue: item1 reloads from the start and item2 appends the next page,
 * and both share the mList buffer, the mNewsList rows and the currentPage counter. onResume must
 * build item1 and item2 before anything executes them, including a successful comment post.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunitySpeakviewListAdapter;
import com.renrano.communityuser.adapter.ImgGridviewAdapter;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.ThingAnswerModels;
import com.renrano.communityuser.bean.ThingCommentModels;
import com.renrano.communityuser.fragment.SpeakFragment;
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
import com.renrano.communityuser.view.AppGridView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the click listener for the back button, the send-comment button and the follow
 * icon; the AdapterView item callback it implements does nothing.
 */
public class CommunitySpeakListViewActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    //影响页面刷新的类
    public UpdateFavorableUI updateUI;
    /**
     * Kept so anonymous listeners and the inner task classes can pass the activity as a Context,
     * where this would refer to the inner object.
     */
    private CommunitySpeakListViewActivity mActivity;

    /**
     * Shared queue instance from AbTaskQueue.getInstance(); item1 and item2 are both executed on
     * it.
     */
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Null until onResume calls getRefreshData and getMoreList, which create the refresh task
     * (item1) and the load-more task (item2).
     */
    AbTaskItem item1;
    AbTaskItem item2;

    /**
     * 页数
     */
    private int currentPage = 0;

    //每页显示条数
    private int pageSize = 10;
    //图片
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true) // 启用磁盘缓存
            .build();
    /**
     * Buffer that each task's get() fills from getComment and update() reads; after a real fetch
     * it is copied into mNewsList and cleared, and on an empty refresh it holds a single
     * placeholder row instead.
     */
    private List<ThingCommentModels> mList = new ArrayList<>();
    /**
     * The comment rows actually shown after non-empty fetches; refresh clears it, load-more
     * appends to it.
     */
    private ArrayList<ThingCommentModels> mNewsList = new ArrayList<>();
    private CommunitySpeakviewListAdapter mAdapter;
    private View headerView;
    private AppGridView gv_img;
    private JCVideoPlayerStandard jcVideoPlayer;
    private LinearLayout back_layout;
    private TextView title_name;
    private TextView tv_name;
    private TextView tv_time;
    private ImageView iv_type;
    private TextView tv_num;
    private ImageView iv_gz;
    private ImageView iv_head;
    private TextView tv_content;
    private Button btn_comment;
    private EditText et_comment;
    private LinearLayout ll_no;
    private RelativeLayout rl_comment;
    private AbPullListView mAbPullListView;
    /**
     * Read by both LoadData steps, so it must be set before each loadData call; it keeps its last
     * value until the next click changes it.
     */
    private int state = 0;//0初始化，1评论，2关注，3,取消关注
    private LinearLayout ll_net;
    /**
     * Set to 1 only after a comment posts successfully, so the refresh that follows scrolls the
     * list; the refresh resets it to 0.
     */
    private int pl = 0;
    /**
     * Post detail fetched when state is 0; later follow and comment results change its follow
     * status and comment count locally instead of fetching it again.
     */
    private ThingAnswerModels thingAnswerModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_speakview);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        // Inflated without a parent and added as the list header, so the post detail scrolls
        // together with the comments.
        headerView = getLayoutInflater().inflate(R.layout.layout_community_speak_item, null);
        gv_img = (AppGridView) headerView.findViewById(R.id.gv_img);
        jcVideoPlayer = (JCVideoPlayerStandard) headerView.findViewById(R.id.videoplayer);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        iv_type = (ImageView) headerView.findViewById(R.id.iv_type);
        tv_num = (TextView) headerView.findViewById(R.id.tv_num);
        iv_gz = (ImageView) headerView.findViewById(R.id.iv_gz);
        iv_head = (ImageView) headerView.findViewById(R.id.iv_head);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        ll_no = (LinearLayout) headerView.findViewById(R.id.ll_no);
        mAbPullListView.addHeaderView(headerView);
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        // The list stays hidden until the detail request finishes and OnTaskDone makes it visible.
        mAbPullListView.setVisibility(View.GONE);
        // state is still 0 here, so this first call fetches the post detail.
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        iv_gz.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("有声必答");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.iv_gz:
                // The string "true" means the user already follows the post, so the tap sends an
                // unfollow (state 3); any other value, including null, sends a follow (state 2).
                if ("true".equals(thingAnswerModels.getFollowStatus())) {
                    state = 3;
                } else {
                    state = 2;
                }
                loadData();
                break;
            case R.id.btn_comment:
                if (AbAppUtil.isNetworkAvailable(this)) {
                    // Empty or missing text stops here with a toast; otherwise state 1 makes
                    // LoadData post the text that is still in the input box.
                    String content = et_comment.getText() == null ? "" : et_comment.getText().toString();
                    if (AbStrUtil.isEmpty(content)) {
                        showToast("请填写评论内容");
                        return;
                    }
                    state = 1;
                    loadData();
                } else {
                    showToast("亲，请检查您的网络设置");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //加载详情、发表评论、关注或取消关注
    class LoadData implements ThreadWithProgressDialogTask {
        String json;
        String data;

        @Override
        public boolean TaskMain() {
            // State 0 stores the parsed detail directly; states 1 to 3 keep only the raw JSON
            // string, which OnTaskDone parses. The post id always comes from the intent extra
            // "id".
            if (state == 0) {
                thingAnswerModels = CMApplication.cRequest.getThingAnswerById(CMApplication.preferences.getString("token"), getIntent()
                        .getStringExtra("id"));
            } else if (state == 1) {
                json = CMApplication.cRequest.postThingAnswerById(CMApplication.preferences.getString("token"), CMApplication.preferences
                        .getString("communityId"), getIntent().getStringExtra("id"), et_comment.getText().toString());
            } else if (state == 2) {
                json = CMApplication.cRequest.postFollow(CMApplication.preferences.getString("token"), getIntent().getStringExtra("id"));
            } else if (state == 3) {
                json = CMApplication.cRequest.deleteFollow(CMApplication.preferences.getString("token"), getIntent().getStringExtra("id"));
            }
            // Returns true whatever the request produced; a null or empty response is handled only
            // in OnTaskDone.
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (state == 0) {
                    // Runs even when the detail is null, so the list then appears with an empty
                    // header.
                    mAbPullListView.setVisibility(View.VISIBLE);
                    if (thingAnswerModels != null) {
                        tv_name.setText(thingAnswerModels.getMemberName());
                        tv_time.setText(thingAnswerModels.getCreateTime() != null ? AbDateUtil.friendlyTimeFormat(thingAnswerModels
                                .getCreateTime()) : "");
                        tv_num.setText("有声必答（" + thingAnswerModels.getCommentNum() + "）");
                        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + thingAnswerModels.getMemberImgUrl(), iv_head, mOptions);
                        tv_content.setText(thingAnswerModels.getContent());
                        // Content type "1" shows the video player, "0" shows the image grid, and
                        // any other value hides both.
                        if ("1".equals(thingAnswerModels.getContentType())) {
                            jcVideoPlayer.setUp(AbConstant.BASEIMG_URL + thingAnswerModels.getVideoUrl(), 1, "");
                            // Glide's frame option is in microseconds, so 1000000 takes the
                            // thumbnail from the frame at one second into the video.
                            Glide.with(mActivity).setDefaultRequestOptions(new RequestOptions().frame(1000000).centerCrop())
                                    .load(AbConstant.BASEIMG_URL + thingAnswerModels.getVideoUrl())
                                    .into(jcVideoPlayer.thumbImageView);
                            gv_img.setVisibility(View.GONE);
                            jcVideoPlayer.setVisibility(View.VISIBLE);
                        } else if ("0".equals(thingAnswerModels.getContentType())) {
                            gv_img.setVisibility(View.VISIBLE);
                            jcVideoPlayer.setVisibility(View.GONE);
                            final List<ImgBean> mImgList = new ArrayList<>();
                            String[] mImgUrl = thingAnswerModels.getImgUrl().split(",");
                            if (mImgUrl != null) {
                                for (int i = 0; i < mImgUrl.length; i++) {
                                    String url = "";
                                    ImgBean mImgBean = new ImgBean();
                                    mImgBean.setFlag(false);
                                    // Each comma-separated path loses the eight characters before
                                    // its last dot, e.g. "abc12345678.jpg": the dot is at index
                                    // 11, so substring(0, 3) gives "abc" plus ".jpg" = "abc.jpg".
                                    // A path with fewer than eight characters before the dot
                                    // throws, and the catch below then skips the rest of the
                                    // header setup.
                                    if (mImgUrl[i].lastIndexOf(".") > -1) {
                                        url = mImgUrl[i].substring(mImgUrl[i].lastIndexOf("."));
                                        url = mImgUrl[i].substring(0, mImgUrl[i].lastIndexOf(".") - 8) + url;
                                        mImgBean.setPath(AbConstant.BASEIMG_URL + url);
                                    }
                                    // Entries without a dot are still added with no path, so grid
                                    // positions match the order of the comma-separated list.
                                    mImgList.add(mImgBean);
                                }
                            }
                            gv_img.setAdapter(new ImgGridviewAdapter(mImgList, mActivity, 1));
                            // Opens ImgDetailActivity at the tapped position with the whole image
                            // list; the list is passed as a Serializable extra, which the
                            // ArrayList type allows.
                            gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(mActivity, ImgDetailActivity.class);
                                    intent.putExtra("photo", position);
                                    intent.putExtra("state", 1);
                                    intent.putExtra("pic", (Serializable) mImgList);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            gv_img.setVisibility(View.GONE);
                            jcVideoPlayer.setVisibility(View.GONE);
                        }
                        // When either status is "1" the comment bar is hidden, and nothing in this
                        // activity shows it again.
                        if ("1".equals(thingAnswerModels.getManageStatus()) || "1".equals(thingAnswerModels.getCanAnswerStatus())) {
                            et_comment.setVisibility(View.GONE);
                            btn_comment.setVisibility(View.GONE);
                            rl_comment.setVisibility(View.GONE);
                        }
                        //状态
                        iv_type.setBackground("1".equals(thingAnswerModels.getManageStatus()) ? getResources().getDrawable(R.mipmap
                                .icon_speak2) : getResources().getDrawable(R.mipmap.icon_speak3));
                        // When publishStatus is "true" the follow icon is hidden, so onClick
                        // cannot start a follow or unfollow.
                        if ("true".equals(thingAnswerModels.getPublishStatus())) {
                            iv_gz.setVisibility(View.GONE);
                        } else {
                            iv_gz.setVisibility(View.VISIBLE);
                            //状态
                            iv_gz.setImageDrawable("true".equals(thingAnswerModels.getFollowStatus()) ? getResources().getDrawable(R.mipmap
                                    .icon_speak4) : getResources().getDrawable(R.mipmap.icon_speak1));
                        }
                    }
                } else if (state == 1) {
                    // The same response is parsed three times, once for each of data, message and
                    // code; optString yields an empty string for a missing key, so a missing code
                    // falls through to the message toast.
                    if (json != null && !json.equals("")) {
                        data = new JSONObject(json).optString("data");
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        // Code 201 raises the local comment count, then shows the loading dialog
                        // and reruns item1 with pl set to 1 so the new comment appears and the
                        // list scrolls; item1's update later replaces this count text with its own
                        // row count.
                        if (code.equals("201")) {
                            thingAnswerModels.setCommentNum(thingAnswerModels.getCommentNum()+1);
                            tv_num.setText("有声必答（" + thingAnswerModels.getCommentNum() + "）");
                            LoadDialog.show(mActivity);
                            pl = 1;
                            mAbTaskQueue.execute(item1);
                            et_comment.setText("");
                        } else if (code.equals("403")) {
                            showPopueWindowHouse();

                        } else {
                            showToast(message);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }
                } else if (state == 2 || state == 3) {
                    if (json != null && !json.equals("")) {
                        data = new JSONObject(json).optString("data");
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        if (code.equals("201")) {
                            // Sets the static field SpeakFragment.first to 2 whenever the follow
                            // state changes.
                            SpeakFragment.first = 2;
                            thingAnswerModels.setFollowStatus("true");
                            iv_gz.setVisibility(View.VISIBLE);
                            //状态
                            iv_gz.setImageDrawable("true".equals(thingAnswerModels.getFollowStatus()) ? getResources().getDrawable(R.mipmap
                                    .icon_speak4) : getResources().getDrawable(R.mipmap.icon_speak1));
                        } else if (code.equals("204")) {
                            SpeakFragment.first = 2;
                            thingAnswerModels.setFollowStatus("false");
                            iv_gz.setVisibility(View.VISIBLE);
                            //状态
                            iv_gz.setImageDrawable("true".equals(thingAnswerModels.getFollowStatus()) ? getResources().getDrawable(R.mipmap
                                    .icon_speak4) : getResources().getDrawable(R.mipmap.icon_speak1));
                        } else {
                            showToast(message);
                        }
                    } else {
                        showToast("亲，没有数据哦");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Callers set state first; without a network the task never runs and state keeps the new
     * value.
     */
    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    //刷新list
    private void refreshListView() {
        // Pull-down reruns item1 from offset 0 and pull-up runs item2 from currentPage; onResume
        // registers this before building the items, and both exist before execute is called.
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

    //获取数据
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {

            @Override
            public void get() {
                // Resetting to 0 makes every refresh, including the one after a comment post and
                // the one on each resume, load the first page again.
                currentPage = 0;
                mList = CMApplication.cRequest.getComment(CMApplication.preferences.getString("token"), CMApplication.preferences.getString
                        ("communityId"), getIntent().getStringExtra("id"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                // Cleared before the null check, so an empty result also removes earlier rows from
                // mNewsList.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunitySpeakviewListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // An empty or null result shows a single placeholder row whose member id is
                    // "-1" together with the ll_no view; the placeholder is not added to
                    // mNewsList, so currentPage stays 0.
                    mList = new ArrayList<>();
                    ThingCommentModels thingCommentModels = new ThingCommentModels();
                    thingCommentModels.setMemberId("-1");
                    mList.add(thingCommentModels);
                    mAdapter = new CommunitySpeakviewListAdapter(mList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Both branches add the number of rows received: 7 rows give currentPage 7, and a
                // full page of 10 gives 10.
                if (mNewsList.size() != pageSize) {
                    currentPage += mNewsList.size();
                } else {
                    currentPage += pageSize;
                }
                // The counter in the header now shows the number of rows loaded, not the comment
                // count from the detail.
                tv_num.setText("有声必答（" + currentPage + "）");
                mAbPullListView.stopRefresh();
                // Only a refresh that follows a successful comment post scrolls to list position
                // 2; pl then returns to 0 so ordinary pulls do not scroll.
                if (pl == 1) {
                    mAbPullListView.setSelection(2);
                    mAdapter.notifyDataSetChanged();
                    pl = 0;
                }
            }
        };
    }

    //获取数据
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {

            @Override
            public void get() {
                // Unlike item1, currentPage is not reset, so the request continues from the rows
                // already loaded.
                mList = CMApplication.cRequest.getComment(CMApplication.preferences.getString("token"), CMApplication.preferences.getString
                        ("communityId"), getIntent().getStringExtra("id"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunitySpeakviewListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    // Selection is computed before currentPage is raised: with 10 rows loaded and
                    // 4 received it selects position 14, then currentPage becomes 14.
                    mAbPullListView.setSelection(currentPage + mList.size());
                    if (mList.size() != pageSize) {
                        currentPage += mList.size();
                    } else {
                        currentPage += pageSize;
                    }
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // An empty or null page leaves the rows and currentPage unchanged and only
                    // refreshes the adapter if one exists.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                tv_num.setText("有声必答（" + currentPage + "）");
                // Ends the pull-up animation whether or not rows arrived.
                mAbPullListView.stopLoadMore();
            }
        };
    }

    /**
     * Message what 1 makes the current comment adapter redraw its rows; other codes are ignored.
     * It is exposed through the public updateUI field, so any code holding this activity can send
     * it messages.
     */
    public class UpdateFavorableUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inspectNet only drives the ll_net banner here; the separate isNetworkAvailable check
        // below decides whether comments load.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
        if (AbAppUtil.isNetworkAvailable(this)) {
            // The order matters: the listeners are registered, then item1 and item2 are rebuilt,
            // and only then is item1 executed, because item1 is created here.
            LoadDialog.show(mActivity);
            refreshListView();
            getRefreshData();
            getMoreList();
            mAbTaskQueue.execute(item1);
        } else {
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
    }
}
