/*
 * Loads one record, chosen by the "id" intent extra, into a header above a pull-to-refresh list of
 * its replies, and lets the user post a new reply. The field state picks what LoadData does: 0
 * fetches the record and fills the header with its time, reply count, text and either a video or
 * an image grid, while 1 posts the text of et_comment. onResume builds two task items on the
 * shared AbTaskQueue, item1 to reload the first page of replies and item2 to append the next page.
 * Those items exchange data through mList, mNewsList and currentPage. A successful post re-runs
 * item1, so item1 must already be built by onResume.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityPartybuild12345replyAdapter;
import com.renrano.communityuser.adapter.ImgGridviewAdapter;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.PartyBuildModels;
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
 * 街道12345View
 */
public class CommunityPartybuild12345ViewActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created in onCreate; its handleMessage only reacts to what == 1, by telling the current
     * reply adapter its data changed.
     */
    public UpdateFavorableUI updateUI;
    /**
     * Both stay null until onResume calls getRefreshData and getMoreList; item1 reloads the first
     * page of replies and item2 appends the next page.
     */
    AbTaskItem item1;
    AbTaskItem item2;
    private CommunityPartybuild12345ViewActivity mActivity;
    private LinearLayout back_layout;
    private TextView title_name;
    //任务队列
    private AbTaskQueue mAbTaskQueue = null;
    //上拉列表
    private AbPullListView mAbPullListView;
    /**
     * Holds the number of replies received so far and is sent as the paging argument. For example,
     * a refresh returning 10 rows sets it to 10, and a later load returning 4 sets it to 14.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * mList takes the raw result of the latest reply fetch, and mNewsList collects the rows
     * actually shown; each update copies mList into mNewsList and then clears mList.
     */
    private List<PartyBuildModels> mList = new ArrayList<PartyBuildModels>();
    private ArrayList<PartyBuildModels> mNewsList = new ArrayList<PartyBuildModels>();
    private CommunityPartybuild12345replyAdapter mAdapter;
    private EditText et_comment;
    private Button btn_comment;
    /**
     * Set to 0 to fetch the record, or 1 to post a reply; once a reply is submitted it stays 1.
     */
    private int state = 0;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    private View headerView;
    private AppGridView gv_img;
    private JCVideoPlayerStandard jcVideoPlayer;
    private TextView tv_time,tv_num,tv_content;
    private PartyBuildModels partyBuildModels;
    /**
     * Set to 1 after a successful post so that the next item1 update scrolls the list and then
     * resets it to 0.
     */
    private int pl = 0;
    private LinearLayout ll_net;
    private LinearLayout ll_no;
    private RelativeLayout rl_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_partybuild12345view);
        // The queue and handler are set up before initViews, because initViews already starts
        // loadData.
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net=(LinearLayout)findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        // Inflated without a parent and added as the list header; it holds the record's time,
        // count, text, image grid and video player.
        headerView = getLayoutInflater().inflate(
                R.layout.layout_community_partybuild12345_item, null);
        gv_img = (AppGridView) headerView.findViewById(R.id.gv_img);
        jcVideoPlayer = (JCVideoPlayerStandard)headerView.findViewById(R.id.videoplayer);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_num = (TextView) headerView.findViewById(R.id.tv_num);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        ll_no = (LinearLayout) headerView.findViewById(R.id.ll_no);
        mAbPullListView.addHeaderView(headerView);
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        // Kept hidden until LoadData's state-0 result arrives, and then shown whether or not a
        // record came back.
        mAbPullListView.setVisibility(View.GONE);
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("街道12345");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.btn_comment://回复
                // An empty comment only shows a toast and leaves state unchanged; otherwise state
                // becomes 1, so the next LoadData run posts the comment rather than fetching the
                // record.
                if (AbAppUtil.isNetworkAvailable(this)) {
                    String cont = et_comment.getText()==null?"":et_comment.getText().toString();
                    if (AbStrUtil.isEmpty(cont)){
                        showToast("请填写评论内容");
                        return;
                    }
                    state = 1;
                    loadData();
                } else {
                    showToast("亲，请检查您的网络设置");
                }
                break;
            default:
                break;
        }
    }
    /**
     * 取得数据
     */
    private void loadData() {
        // ThreadWithProgressDialog runs LoadData with a progress message: TaskMain performs the
        // request and OnTaskDone applies the result to the views.
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * json keeps the raw response of a reply post so OnTaskDone can parse it; data stores the
     * response's "data" field.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String json;
        String data;

        @Override
        public boolean TaskMain() {
            // Both requests use the stored token and the same "id" extra; the post sends the
            // current text of et_comment.
            if (state == 0) {
                partyBuildModels = CMApplication.cRequest.getPartybuildvoiceView(
                        CMApplication.preferences.getString("token"),getIntent().getStringExtra("id"));
            } else if (state == 1) {
                json = CMApplication.cRequest.postPartybuildvoiceReply(CMApplication.preferences.getString("token"),
                        getIntent().getStringExtra("id"), et_comment.getText().toString());
            }
            // Returns true even when the request yields null; null results are handled in
            // OnTaskDone.
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (state == 0) {
                    mAbPullListView.setVisibility(View.VISIBLE);
                    if (partyBuildModels != null){
                        // A missing creation time leaves the time label empty instead of
                        // formatting null.
                        tv_time.setText(partyBuildModels.getCreateTime()!=null? AbDateUtil.friendlyTimeFormat(partyBuildModels.getCreateTime()):"");
                        tv_num.setText("街道回复（"+partyBuildModels.getCommentNum()+"）");
                        tv_content.setText(partyBuildModels.getContent());
                        // Content type "1" shows the video player, "0" shows the image grid, and
                        // any other value hides both.
                        if ("1".equals(partyBuildModels.getContentType())){
                            jcVideoPlayer.setUp(AbConstant.BASEIMG_URL+partyBuildModels.getVideoUrl(), 1,"");
                            // Glide's frame option takes microseconds, so the thumbnail is the
                            // frame at one second into the video at the same URL, center-cropped.
                            Glide.with(mActivity).setDefaultRequestOptions(new RequestOptions().frame(1000000L).centerCrop())
                                    .load(AbConstant.BASEIMG_URL+partyBuildModels.getVideoUrl())
                                    .into(jcVideoPlayer.thumbImageView);
                            gv_img.setVisibility(View.GONE);
                            jcVideoPlayer.setVisibility(View.VISIBLE);
                        }else if ("0".equals(partyBuildModels.getContentType())){
                            gv_img.setVisibility(View.VISIBLE);
                            jcVideoPlayer.setVisibility(View.GONE);
                            final List<ImgBean> mImgList = new ArrayList<ImgBean>();
                            // Each comma-separated piece becomes one grid entry.
                            String[] imgUrl = partyBuildModels.getImgUrl().split(",");
                            if (imgUrl != null){
                                for (int i=0;i<imgUrl.length;i++){
                                    ImgBean imgBean = new ImgBean();
                                    imgBean.setFlag(false);
                                    // Pieces without a dot are still added, but with no path. For
                                    // "p/abcdefghijkl.png" the extension is ".png" and the part
                                    // before the dot loses its last 8 characters, giving
                                    // BASEIMG_URL + "p/abcd.png".
                                    if (imgUrl[i].lastIndexOf(".") > -1){
                                        String extraName = imgUrl[i].substring(imgUrl[i].lastIndexOf("."));
                                        // drop the 8 characters just before the extension
                                        String newUrl = imgUrl[i].substring(0,imgUrl[i].lastIndexOf(".")-8)+extraName;
                                        imgBean.setPath(AbConstant.BASEIMG_URL+newUrl);
                                    }
                                    mImgList.add(imgBean);
                                }
                            }
                            gv_img.setAdapter(new ImgGridviewAdapter(
                                    mImgList, mActivity,1));
                            // A tap opens ImgDetailActivity with the tapped position, state 1 and
                            // the whole image list passed as a Serializable extra.
                            gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    Intent intent = new Intent(mActivity, ImgDetailActivity.class);
                                    intent.putExtra("photo",
                                            position);
                                    intent.putExtra("state",
                                            1);
                                    intent.putExtra("pic",
                                            (Serializable) mImgList);
                                    startActivity(intent);
                                }
                            });
                        }else {
                            gv_img.setVisibility(View.GONE);
                            jcVideoPlayer.setVisibility(View.GONE);
                        }
                    }
                } else if (state == 1) {
                    // Only code "201" counts as success; any other code shows the server's
                    // message.
                    if (json != null && !json.equals("")) {
                        data = new JSONObject(json).optString("data");
                        String msg = new JSONObject(json).optString("message");
                        if (new JSONObject(json).optString("code").equals("201")) {
                            // The count is raised locally instead of being fetched again; the
                            // loading dialog shown here is dismissed by item1's update, which
                            // reloads the first page with the new reply.
                            partyBuildModels.setCommentNum(partyBuildModels.getCommentNum()+1);
                            tv_num.setText("街道回复（"+partyBuildModels.getCommentNum()+"）");
                            LoadDialog.show(mActivity);
                            pl = 1;
                            mAbTaskQueue.execute(item1);
                            et_comment.setText("");
                        } else {
                            showToast(msg);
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

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

    /**
     * 刷新监听
     */
    private void refreshListView() {
        // Pulling down runs item1 (first page again) and pulling up runs item2 (next page).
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
     * 取得刷新数据
     */
    private void getRefreshData() {
        // A new item is built on every onResume, so the listener always reads the latest fields of
        // this activity.
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {

            @Override
            public void update() {
                // A refresh replaces the rows: the shown list is emptied, refilled from mList and
                // bound to a new adapter.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                //说明能刷新出来
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    //为列表设置adapter
                    mAdapter = new CommunityPartybuild12345replyAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // With no replies the adapter gets a fresh mList holding one placeholder whose
                    // id is "-1", not mNewsList, and the empty-state view in the header is shown.
                    mList = new ArrayList<>();
                    PartyBuildModels partyBuildModels = new PartyBuildModels();
                    partyBuildModels.setId("-1");
                    mList.add(partyBuildModels);
                    //为列表设置adapter
                    mAdapter = new CommunityPartybuild12345replyAdapter(mList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Both branches add the number of rows now shown, because the second one applies
                // only when that number equals pageSize. For example, 7 replies give 7 and an
                // empty result gives 0.
                if (mNewsList.size() != pageSize) {
                    currentPage = currentPage + mNewsList.size();
                } else {
                    currentPage = currentPage + pageSize;
                }
                mAbPullListView.stopRefresh();
                if (pl == 1){
                    // Runs only after a successful post: it moves the list to position 2 and
                    // clears the flag, so plain refreshes keep their position.
                    mAbPullListView.setSelection(2);
                    mAdapter.notifyDataSetChanged();
                    pl = 0;
                }
            }

            @Override
            public void get() {
                // Resets the offset so the refresh always asks for the first pageSize replies,
                // starting at 0.
                currentPage = 0;
                mList = CMApplication.cRequest.getPartybuildvoiceReply(
                        CMApplication.preferences.getString("token"),getIntent().getStringExtra("id"), currentPage + "", pageSize + "");
            }
        };
    }

    /**
     * 取得更多数据
     */
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                // An empty result leaves currentPage and the rows unchanged and only stops the
                // load-more indicator.
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    //为列表设置adapter
                    mAdapter = new CommunityPartybuild12345replyAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    // The target position is computed before currentPage advances. For example,
                    // with currentPage 10 and 10 new rows it selects 20, and currentPage then
                    // becomes 20.
                    mAbPullListView.setSelection(currentPage + mList.size());
                    if (mList.size() != pageSize) {
                        currentPage = currentPage + mList.size();
                    } else {
                        currentPage = currentPage + pageSize;
                    }
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mAbPullListView.stopLoadMore();
            }

            @Override
            public void get() {
                // Unlike the refresh, this keeps currentPage, so it asks for the rows after those
                // already counted.
                mList = CMApplication.cRequest.getPartybuildvoiceReply(
                        CMApplication.preferences.getString("token"),getIntent().getStringExtra("id"), currentPage + "", pageSize + "");

            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The no-network bar is first set from inspectNet; the availability check below can show
        // it again.
        if (!inspectNet()){
            ll_net.setVisibility(View.VISIBLE);
        }else {
            ll_net.setVisibility(View.GONE);
        }
        // Every return to the screen shows the loading dialog, rebuilds the pull listener and both
        // task items, and reloads the first page of replies; the header record is not fetched
        // again here.
        if (AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            refreshListView();
            getRefreshData();
            getMoreList();
            // item1's update dismisses the loading dialog shown above.
            mAbTaskQueue.execute(item1);
        } else {
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public class UpdateFavorableUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The adapter exists only after the first item1 update, which binds a new adapter to
            // the list.
            if (msg.what == 1) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
