/*
 * Shows one repair request, picked by the "propertyRepairId" intent extra, as a list header with
 * its text and its images or video, and below it a pull-to-refresh list of its comments with a box
 * for posting a new one. The `state` field decides what `LoadData` does when it runs behind a
 * progress dialog: 0 fetches the request details and 1 posts the comment. Each `onResume` rebuilds
 * two task items. `item1` reloads comments from offset 0 and `item2` appends the next page. The
 * pull gestures and a successful post run them through `AbTaskQueue`. In every task, `get()` fills
 * the shared `mList` buffer and `update()` copies it into `mNewsList`, which backs the adapter.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityPropertyRepairviewListAdapter;
import com.renrano.communityuser.adapter.ImgGridviewAdapter;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.PropertyRepairBean;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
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
 * 功能：维修申报详情
 */
public class CommunityPropertyRepairViewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Alias for this activity, used as the Context inside the anonymous and inner classes below.
     */
    private CommunityPropertyRepairViewActivity mActivity;
    private LinearLayout back_layout;
    private TextView title_name;
    private AbPullListView mAbPullListView;
    private EditText et_comment;
    private Button btn_comment; //评论按钮
    private LinearLayout ll_net;
    private JCVideoPlayerStandard jcVideoPlayer;
    private AppGridView gv_img;
    private TextView tv_title,tv_time,tv_time1,tv_content;
    private LinearLayout ll_no;
    private View headerView;

    private PropertyRepairBean propertyRepairBean;
    private CommunityPropertyRepairviewListAdapter mAdapter;

    /**
     * Both are built in `onResume`, so they are null before the first resume; `item1` is the
     * refresh task and `item2` the load-more task.
     */
    AbTaskItem item1, item2;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Row offset sent to the server, not a page number: after each load it grows by the number of
     * rows received.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * `mList` only holds the latest server response; `mNewsList` collects every row shown so far
     * and is what the adapter is given.
     */
    private List<PropertyRepairBean> mList = new ArrayList<PropertyRepairBean>();
    private ArrayList<PropertyRepairBean> mNewsList = new ArrayList<PropertyRepairBean>();
    /**
     * `onClick` is the only place that changes this, setting it to 1; `LoadData` reads it both in
     * `TaskMain` and in `OnTaskDone`.
     */
    private int state = 0; //0-加载维修单详情，1-发表评论
    /**
     * Set to 1 after a successful post, so that the next refresh scrolls the list and then sets it
     * back to 0.
     */
    private int pl = 0; //发表评论成功后刷新

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_community_propertyrepairview);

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

        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_comment = (Button) findViewById(R.id.btn_comment);

        mAbPullListView=(AbPullListView)findViewById(R.id.lv_main);

        // The header scrolls together with the comments, so adapter rows sit after it in the
        // list's positions.
        headerView = this.getLayoutInflater().inflate(R.layout.layout_community_propertyrepairview, null);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_time1 = (TextView) headerView.findViewById(R.id.tv_time_);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        gv_img = (AppGridView) headerView.findViewById(R.id.gv_img);
        jcVideoPlayer = (JCVideoPlayerStandard) headerView.findViewById(R.id.videoplayer);
        ll_no = (LinearLayout) headerView.findViewById(R.id.ll_no);
        mAbPullListView.addHeaderView(headerView);

        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setSourceFlag(true);
        // Stays hidden until `OnTaskDone` for state 0 has filled in the header.
        mAbPullListView.setVisibility(View.GONE);

        // `state` is still 0 here, so this first load fetches the request details.
        loadData();

        initEvents();
    }

    @Override
    protected void initEvents() {
        // 初始化头部
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);

        mAbPullListView.setOnItemClickListener(this);

        btn_comment.setOnClickListener(this);

        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("维修单详情");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                this.finish();
                break;
            case R.id.btn_comment:
                if(AbAppUtil.isNetworkAvailable(this)){
                    // Treats a null Editable as an empty comment so the emptiness check below
                    // can't throw.
                    String comment = et_comment.getText() == null ? "" : et_comment.getText().toString();
                    if(AbStrUtil.isEmpty(comment)){
                        showToast("请填写评论内容");
                    }else {
                        // Switches `LoadData` to posting mode; `TaskMain` reads the text from the
                        // field again when it runs.
                        state = 1;
                        loadData();
                    }
                }else {
                    showToast("亲，请检查您的网络设置");
                }
                break;
        }
    }

    private void loadData() {
        if(AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        }else {
            showToast("亲，请检查您的网络设置");
        }
    }

    private void refreshListView() {
        // The callbacks read the `item1` and `item2` fields when they fire, so they always run the
        // items most recently rebuilt by `onResume`.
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

    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {

            @Override
            public void get() {
                // Resets the offset so a refresh always asks for the first rows.
                currentPage = 0;
                // Arguments are the stored token, the request id from the intent, and the offset
                // and page size as strings.
                mList = CMApplication.cRequest.getPropertyRepairComment(CMApplication.preferences.getString("token"), getIntent().getStringExtra("propertyRepairId"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                // Clearing first makes a refresh replace the rows instead of appending to them.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                if(null!= mList && mList.size() > 0){
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityPropertyRepairviewListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // `mNewsList` holds its own copies of the references, so clearing the buffer
                    // leaves the adapter's data intact.
                    mList.clear();
                }else {
                    // An empty or null response leaves the adapter with an empty `mNewsList` and
                    // shows the `ll_no` view in the header.
                    mList = new ArrayList<>();
                    PropertyRepairBean InformationBean = new PropertyRepairBean();
                    InformationBean.setCreateTime("-1");
                    mList.add(InformationBean);
                    mAdapter = new CommunityPropertyRepairviewListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Both branches add the number of rows received: 10 rows give an offset of 10, and
                // 7 rows give 7.
                if (mNewsList.size() != pageSize) {
                    currentPage += mNewsList.size();
                } else {
                    currentPage = currentPage + pageSize;
                }
                mAbPullListView.stopRefresh();
                // After a post, jumps to list position 2 so the refreshed comments come into view.
                if(pl == 1){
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
                // Unlike the refresh task, this keeps the current offset and asks for the rows
                // after those already shown.
                mList = CMApplication.cRequest.getPropertyRepairComment(CMApplication.preferences.getString("token"), getIntent().getStringExtra("propertyRepairId"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if(mList != null &&  mList.size() > 0){
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);

                    // Selection is computed before the offset grows. With an offset of 10 and 4
                    // new rows, the list jumps to position 14 and the offset becomes 14.
                    mAdapter = new CommunityPropertyRepairviewListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAbPullListView.setSelection(currentPage + mList.size());
                    if (mList.size() != pageSize) {
                        currentPage += mList.size();
                    } else {
                        currentPage = currentPage + pageSize;
                    }
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                }else {
                    // An empty page adds no rows and leaves the offset unchanged, so the next
                    // load-more asks for the same offset again.
                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Runs in both branches so the load-more footer always leaves its loading state.
                mAbPullListView.stopLoadMore();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `ll_net` is the no-network banner; it is shown again below if the later check also
        // fails.
        if(!inspectNet()){
            ll_net.setVisibility(View.VISIBLE);
        }else {
            ll_net.setVisibility(View.GONE);
        }
        // Every resume reloads the first page of comments; the dialog shown here is dismissed in
        // `item1`'s `update()`.
        if(AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            refreshListView();
            // The items must be built before `execute(item1)`; on the first resume `item1` is
            // still null until this call.
            getRefreshData();
            getMoreList();
            mAbTaskQueue.execute(item1);
        }else {
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a list row has no visible effect.
        parent.getId();
    }

    /**
     * Runs `TaskMain` for the network call and then `OnTaskDone` to apply the result to the views.
     * `json` holds the raw reply to the post.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String data , json;

        @Override
        public boolean TaskMain() {
            if(state == 0){
                // Leaves `propertyRepairBean` null if the fetch gives nothing; `OnTaskDone` then
                // skips filling the header.
                propertyRepairBean = CMApplication.cRequest.getPropertyRepairById(CMApplication.preferences.getString("token"), getIntent().getStringExtra("propertyRepairId"));
            }else if(state == 1){
                  json = CMApplication.cRequest.postPropertyRepairComment(CMApplication.preferences.getString("token"), getIntent().getStringExtra("propertyRepairId"), et_comment.getText().toString());
            }
            // Returns true whatever the result, so failures are handled only by the null checks in
            // `OnTaskDone`.
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if(state == 0){
                    mAbPullListView.setVisibility(View.VISIBLE);
                    if (null != propertyRepairBean) {
                        tv_title.setText("维修单位：" + propertyRepairBean.getPropertyName());
                        tv_time.setText("申报时间：" + propertyRepairBean.getCreateTime());
                        tv_time1.setText("维修时间：" + (propertyRepairBean.getDoneTime() == null ? "" : propertyRepairBean.getDoneTime()));
                        tv_content.setText(propertyRepairBean.getContent());
                        // Content type "1" shows the video player, "0" shows the image grid, and
                        // any other value hides both.
                        if("1".equals(propertyRepairBean.getContentType())){
                            jcVideoPlayer.setUp(AbConstant.BASEIMG_URL + propertyRepairBean.getVideoUrl(), 1, "");
                            // Glide's `frame()` takes microseconds, so the thumbnail is the video
                            // frame at one second.
                            Glide.with(mActivity).setDefaultRequestOptions(new RequestOptions().frame(1000000).centerCrop()).load(AbConstant.BASEIMG_URL + propertyRepairBean.getVideoUrl()).into(jcVideoPlayer.thumbImageView);
                            gv_img.setVisibility(View.GONE);
                            jcVideoPlayer.setVisibility(View.VISIBLE);
                        }else if("0".equals(propertyRepairBean.getContentType())){
                            gv_img.setVisibility(View.VISIBLE);
                            jcVideoPlayer.setVisibility(View.GONE);
                            final List<ImgBean> mImgList = new ArrayList<>();
                            // `imgUrl` is a comma-separated list of relative paths, and each entry
                            // becomes one grid cell.
                            String[] ss = propertyRepairBean.getImgUrl().split(",");
                            if(ss != null ){
                                for (int j = 0; j < ss.length; j++) {
                                    ImgBean item = new ImgBean();
                                    item.setFlag(false);
                                    // Removes the 8 characters just before the last dot, e.g.
                                    // "up/abcd12345678.png" becomes "up/abcd.png". An entry with
                                    // fewer than 8 characters before its dot throws, and the catch
                                    // below takes it. Entries without a dot are still added, but
                                    // with no path.
                                    if(ss[j].lastIndexOf(".") > -1){
                                        String temp = ss[j].substring(ss[j].lastIndexOf("."));
                                        String path = ss[j].substring(0, ss[j].lastIndexOf(".") - 8) + temp;
                                        item.setPath(AbConstant.BASEIMG_URL + path);
                                    }
                                    mImgList.add(item);
                                }
                            }
                            gv_img.setAdapter(new ImgGridviewAdapter(mImgList, mActivity, 1));
                            gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(mActivity, ImgDetailActivity.class);
                                    // The viewer gets the tapped index and the whole list, so it
                                    // can page through all the images.
                                    intent.putExtra("photo", position);
                                    intent.putExtra("state",1);
                                    intent.putExtra("pic", (Serializable)mImgList);
                                    startActivity(intent);
                                }
                            });
                        }
                        else {
                            gv_img.setVisibility(View.GONE);
                            jcVideoPlayer.setVisibility(View.GONE);
                        }
                    }
                }else if(state == 1){
                    // A null or empty reply means nothing came back from the post, and the user is
                    // told so.
                    if(null != json && !json.equals("")) {
                        data = new JSONObject(json).optString("data");
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        // Only code "201" counts as success: the dialog is shown again, `item1`
                        // reloads the comments (its `update()` dismisses the dialog and scrolls
                        // because `pl` is 1), and the input is cleared.
                        if (code.equals("201")) {
                            LoadDialog.show(mActivity);
                            pl = 1;
                            mAbTaskQueue.execute(item1);
                            et_comment.setText("");
                        } else {
                            showToast(message);
                        }
                    }else {
                        showToast("亲，没有数据哦");
                    }
                }
            } catch (Exception e) {
                // Any failure, including invalid JSON or a bad image path, is only printed; the
                // task still returns true.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

    public UpdateFavorableUI updateUI;
    /**
     * Refreshes the current adapter when it gets a message with `what` equal to 1; `mAdapter` must
     * already exist by then.
     */
    public class UpdateFavorableUI extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
