/*
 * Shows one resource-trade item as the header of a pull-to-refresh list whose rows are the item's
 * comments. It also lets the user post a comment, add or remove a favorite, and share the item.
 * One LoadData task does all four detail actions. The shared state field picks the request: 0
 * loads the detail, 1 posts a comment, 2 adds a favorite and 3 removes it. OnTaskDone then writes
 * the result into the header views. Comments are paged through two AbTaskItems run on the shared
 * AbTaskQueue: item1 reloads from the first row and item2 appends from currentPage. onResume
 * rebuilds both items and runs item1, and a posted comment runs item1 again. Every request sends
 * the token and communityId from preferences and the intent extra "id".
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityResourcetradeviewListAdapter;
import com.renrano.communityuser.adapter.ImgGridviewAdapter;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.ResourcetradeBean;
import com.renrano.communityuser.fragment.CommunityResourcetradeItemFragment;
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

public class CommunityResourcetradeListViewActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout ll_net, back_layout, ll_add, ll_gz, ll_no;
    private TextView title_name, tv_type, tv_name, tv_title, tv_time, tv_gz, tv_num, tv_content;
    private AbPullListView mAbPullListView;
    private AppGridView gv_img;
    private CommunityResourcetradeviewListAdapter mAdapter;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Set in onCreate and used as the Context inside the inner classes, where this would mean the
     * inner object.
     */
    private CommunityResourcetradeListViewActivity mActivity;
    /**
     * Holds a row offset, not a page number. It is sent with pageSize on each comment request and
     * grows by the number of rows received, so 10 rows and then 7 rows leave it at 17.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * Holds the raw result of the latest comment fetch. get() writes it and update() copies it
     * into mNewsList and then clears it.
     */
    private List<ResourcetradeBean> mList = new ArrayList<ResourcetradeBean>();
    /**
     * Holds every comment row loaded so far. The list adapter is built on this list.
     */
    private ArrayList<ResourcetradeBean> mNewsList = new ArrayList<ResourcetradeBean>();
    /**
     * Selects the request that LoadData sends. Each click handler sets it before calling loadData,
     * and the first load from initViews relies on its initial 0. It keeps its value after the task
     * ends.
     */
    private int state = 0;
    private JCVideoPlayerStandard jcVideoPlayer;
    private ImageView img_huifu, iv_head, iv_right;
    private View headerView;
    /**
     * Set to 1 when a comment post succeeds. The next item1 update then scrolls the list and
     * resets it to 0.
     */
    private int pl = 0;
    private EditText et_comment;
    private Button btn_comment;
    /**
     * Stays null until a state-0 load returns a detail. The favorite and share handlers skip their
     * work while it is null.
     */
    private ResourcetradeBean resourcetradeBean;
    /**
     * Created in onCreate, so it is bound to the main thread's looper.
     */
    public UpdateFavorableUI updateUI;
    /**
     * Shared by all instances and used for the poster's avatar. Images are cached in memory and on
     * disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_speakview);
        // Uses the shared queue singleton. item1 and item2 run on it.
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        mActivity = this;
        // initViews starts the first detail load and then chains into initEvents and initActions.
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
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        // The detail layout is inflated without a parent and added as a list header at the line
        // below. It therefore scrolls with the comments and takes list position 0 among the
        // adapter items.
        headerView = getLayoutInflater().inflate(R.layout.layout_community_resourcetrade_item, null);
        gv_img = (AppGridView) headerView.findViewById(R.id.gv_img);
        jcVideoPlayer = (JCVideoPlayerStandard) headerView.findViewById(R.id.videoplayer);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_type = (TextView) headerView.findViewById(R.id.tv_type);
        ll_gz = (LinearLayout) headerView.findViewById(R.id.ll_gz);
        tv_gz = (TextView) headerView.findViewById(R.id.tv_gz);
        tv_num = (TextView) headerView.findViewById(R.id.tv_num);
        iv_head = (ImageView) headerView.findViewById(R.id.iv_head);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        ll_no = (LinearLayout) headerView.findViewById(R.id.ll_no);
        img_huifu = (ImageView) headerView.findViewById(R.id.img_huifu);
        tv_type.setVisibility(View.GONE);
        img_huifu.setVisibility(View.VISIBLE);
        // The header has to be added before any setAdapter call. The adapter is only set later, in
        // the refresh and load-more updates.
        mAbPullListView.addHeaderView(headerView);
        //使能下拉刷新
        mAbPullListView.setPullRefreshEnable(true);
        //使能上滑加载更多
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        // Hidden until the state-0 OnTaskDone runs. That step shows the list even when no detail
        // was returned.
        mAbPullListView.setVisibility(View.GONE);
        // state is still 0 here, so this call fetches the item detail.
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        ll_gz.setOnClickListener(this);
        tv_gz.setOnClickListener(this);
        ll_add.setVisibility(View.VISIBLE);
        ll_add.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("商品详情");
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageDrawable(getResources().getDrawable(R.mipmap.icon_groupbuy_share));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.ll_gz:
            case R.id.tv_gz:
                // The server is asked to do the opposite of the current favorite status: "true"
                // becomes a delete (3), and anything else becomes an add (2). resourcetradeBean is
                // null until the first load finishes, so a tap before then is ignored.
                if (resourcetradeBean == null) {
                    break;
                }
                // The chosen state is kept only until OnTaskDone runs. There the new status is
                // taken from the server's response code, not from the state value.
                state = "true".equals(resourcetradeBean.getCollectionStatus()) ? 3 : 2;
                loadData();
                break;
            case R.id.btn_comment:
                if (AbAppUtil.isNetworkAvailable(this)) {
                    // A null Editable is treated as empty text, so the toast is shown and nothing
                    // is sent.
                    if (AbStrUtil.isEmpty(et_comment.getText() == null ? "" : et_comment.getText().toString())) {
                        showToast("请填写评论内容");
                        return;
                    }
                    // LoadData reads et_comment again when the request is built, so the text sent
                    // is whatever the field holds at that point.
                    state = 1;
                    loadData();
                } else {
                    showToast("亲，请检查您的网络设置");
                }
                break;
            case R.id.ll_add:
            case R.id.iv_right:
                if (resourcetradeBean == null) {
                    break;
                }
                // The share link is built from the item id. For video content ("1") the share
                // image is BASESHARE_IMGURL; otherwise it is the item's own image URL, and that
                // URL is also passed as the next argument.
                showPopueWindowShare(resourcetradeBean.getResourceTradeId(), resourcetradeBean.getResourceTradeName(), AbConstant.BASESHARE_URL + "share/resourcetransaction/info?id=" + resourcetradeBean.getResourceTradeId(),
                        resourcetradeBean.getResourceTradeName(), "1".equals(resourcetradeBean.getContentType()) ? AbConstant.BASESHARE_IMGURL : (AbConstant.BASEIMG_URL + resourcetradeBean.getImgUrl()), (AbConstant.BASEIMG_URL + resourcetradeBean.getImgUrl()), 1, 0);
                break;
        }
    }

    /**
     * 按 state 加载详情、提交评论或切换收藏
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String data;
        /**
         * Holds the raw response for states 1 to 3. State 0 stores its result straight into
         * resourcetradeBean.
         */
        String json;

        @Override
        public boolean TaskMain() {
            if (state == 0) {
                resourcetradeBean = CMApplication.cRequest.getResourcetradeById(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), getIntent().getStringExtra("id"));
            } else if (state == 1) {
                json = CMApplication.cRequest.postResourcetradeComment(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), getIntent().getStringExtra("id"), et_comment.getText().toString());
            } else if(state == 2){
                json = CMApplication.cRequest.postResourcetradeCollection(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), getIntent().getStringExtra("id"));
            } else if(state == 3){
                json = CMApplication.cRequest.deleteResourcetradeCollection(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), getIntent().getStringExtra("id"));
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {

            // Every branch sits inside this try, so a JSON parse error or a string error is
            // printed and the later view updates are skipped.
            try {
                if (state == 0) {
                    mAbPullListView.setVisibility(View.VISIBLE);
                    if (resourcetradeBean != null) {
                        tv_name.setText(resourcetradeBean.getMemberName());
                        tv_time.setText(resourcetradeBean.getCreateTime() != null ? AbDateUtil.friendlyTimeFormat(resourcetradeBean.getCreateTime()) : "");
                        tv_title.setText(resourcetradeBean.getResourceTradeName());
                        // The count comes from the detail response. A successful comment post
                        // raises it locally.
                        tv_num.setText("回复列表 （" + resourcetradeBean.getCommentNum() + "）");
                        tv_title.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + resourcetradeBean.getMemberImgUrl(), iv_head, mOptions);
                        tv_content.setText(resourcetradeBean.getContent());
                        // A contentType of "1" shows the video player and "0" shows the image
                        // grid. Any other value leaves both views as the layout set them.
                        if ("1".equals(resourcetradeBean.getContentType())) {// 含有视频
                            jcVideoPlayer.setUp(AbConstant.BASEIMG_URL + resourcetradeBean.getVideoUrl(), 1, "");
                            // Glide's frame option takes microseconds, so the thumbnail is the
                            // video frame one second in.
                            Glide.with(mActivity).setDefaultRequestOptions(new RequestOptions().frame(1000000).centerCrop()).load(AbConstant.BASEIMG_URL + resourcetradeBean.getVideoUrl()).into(jcVideoPlayer.thumbImageView);
                            gv_img.setVisibility(View.GONE);
                            jcVideoPlayer.setVisibility(View.VISIBLE);
                        } else if ("0".equals(resourcetradeBean.getContentType())) {// 不包含视频
                            gv_img.setVisibility(View.VISIBLE);
                            jcVideoPlayer.setVisibility(View.GONE);
                            final List<ImgBean> mImgList = new ArrayList<ImgBean>();
                            // imgUrl is a comma-separated list. Each entry becomes one grid cell.
                            String ss[] = resourcetradeBean.getImgUrl().split(",");
                            if (ss != null) {
                                for (int i = 0; i < ss.length; i++) {
                                    ImgBean bean = new ImgBean();
                                    bean.setFlag(false);
                                    // An entry with no "." gets no path but is still added, so
                                    // grid positions stay matched to the entries.
                                    if (ss[i].lastIndexOf(".") > -1) {
                                        // 去掉扩展名前的 8 个字符，得到原图路径
                                        String end = ss[i].substring(ss[i].lastIndexOf("."));
                                        // For "img/photo12345678.jpg" the dot is at index 17.
                                        // substring(0, 9) gives "img/photo", and adding ".jpg"
                                        // gives "img/photo.jpg". A base name shorter than 8
                                        // characters makes substring throw, and the outer catch
                                        // ends the update.
                                        String pic = ss[i].substring(0, ss[i].lastIndexOf(".") - 8) + end;
                                        bean.setPath(AbConstant.BASEIMG_URL + pic);
                                    }
                                    mImgList.add(bean);
                                }
                            }
                            gv_img.setAdapter(new ImgGridviewAdapter(mImgList, mActivity, 1));
                            gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Opens the full-image screen at the tapped position. The
                                    // whole list is passed as an extra, which the cast allows
                                    // because ArrayList is Serializable.
                                    Intent intent = new Intent(mActivity, ImgDetailActivity.class);
                                    intent.putExtra("photo", position);
                                    intent.putExtra("state", 1);
                                    intent.putExtra("pic", (Serializable) mImgList);
                                    startActivity(intent);
                                }
                            });
                        }
                        // When publishStatus is "true" the favorite button is hidden. Otherwise it
                        // is shown, with its background chosen from the collection status.
                        if ("true".equals(resourcetradeBean.getPublishStatus())) {
                            ll_gz.setVisibility(View.GONE);
                        } else {
                            ll_gz.setVisibility(View.VISIBLE);
                            ll_gz.setBackground("true".equals(resourcetradeBean.getCollectionStatus()) ? getResources().getDrawable(R.mipmap.spysc) : getResources().getDrawable(R.mipmap.spsc));
                        }
                    }
                } else if (state == 1) {
                    // An empty or null response gives the "no data" toast. A code other than "201"
                    // shows the server's message.
                    if (json != null && !json.equals("")) {
                        data = new JSONObject(json).optString("data");
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        if (code.equals("201")) {
                            // Opens a loading dialog that item1's update dismisses. pl = 1 then
                            // makes that update scroll to the comment rows.
                            LoadDialog.show(mActivity);
                            pl = 1;
                            mAbTaskQueue.execute(item1);
                            // The count is raised by one locally instead of reloading the detail.
                            resourcetradeBean.setCommentNum(resourcetradeBean.getCommentNum() + 1);
                            tv_num.setText("回复列表（" + resourcetradeBean.getCommentNum() + "）");
                            et_comment.setText("");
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
                            CommunityMeResourcetradListActivity.change = 1;
                            CommunityResourcetradeItemFragment.change = 1;
                            resourcetradeBean.setCollectionStatus("true");
                            ll_gz.setVisibility(View.VISIBLE);
                            ll_gz.setBackground("true".equals(resourcetradeBean.getCollectionStatus()) ? getResources().getDrawable(R.mipmap.spysc) : getResources().getDrawable(R.mipmap.spsc));
                        } else if (code.equals("204")) {
                            CommunityMeResourcetradListActivity.change = 1;
                            CommunityResourcetradeItemFragment.change = 1;
                            resourcetradeBean.setCollectionStatus("false");
                            ll_gz.setVisibility(View.VISIBLE);
                            ll_gz.setBackground("true".equals(resourcetradeBean.getCollectionStatus()) ? getResources().getDrawable(R.mipmap.spysc) : getResources().getDrawable(R.mipmap.spsc));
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

        @Override
        public boolean OnTaskDismissed() {
            // Returns false whatever the dialog state.
            return false;
        }
    }

    /**
     * Offline, only the toast appears and state keeps the value the caller set.
     */
    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * *********************************************下拉刷新部分代码******************************************************************
     */
    AbTaskItem item1;
    /**
     * item2 appends the next page of comments. It is built in onResume and run on pull-up.
     */
    AbTaskItem item2;

    private void refreshListView() {
        // The listener reads the item1 and item2 fields when a gesture fires, so rebuilding them
        // in onResume takes effect without binding the listener again.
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
     * 设置item1下拉刷新线程
     */
    private void getRefreshData() {
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                // Resetting the offset before the fetch makes a refresh always start at the first
                // row.
                currentPage = 0;
                mList = CMApplication.cRequest.getResourcetradeComment(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), getIntent().getStringExtra("id"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                //下拉刷新,清空集合
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityResourcetradeviewListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // On an empty result the adapter is given a one-row list holding a bean whose
                    // member name is "-1", and ll_no is shown. mNewsList stays empty, so
                    // currentPage remains 0.
                    mList = new ArrayList<ResourcetradeBean>();
                    ResourcetradeBean bean = new ResourcetradeBean();
                    bean.setMemberName("-1");
                    mList.add(bean);
                    mAdapter = new CommunityResourcetradeviewListAdapter(mList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Both branches add the number of rows received, so currentPage ends equal to
                // mNewsList.size(). For example, 10 rows give 10 and 4 rows give 4.
                if (mNewsList.size() != pageSize) {// 当数据不足pageSize，则说明没有下一页数据
                    currentPage += mNewsList.size();
                } else {
                    currentPage += pageSize;
                }
                mAbPullListView.stopRefresh();
                if (pl == 1) {
                    // Runs only after a comment post. It jumps to list position 2 and clears pl,
                    // so later refreshes keep their scroll position.
                    mAbPullListView.setSelection(2);
                    mAdapter.notifyDataSetChanged();
                    pl = 0;
                }
            }
        };
    }

    /**
     * 设置item2上拉加载线程
     */
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                //获取指定数据
                mList = CMApplication.cRequest.getResourcetradeComment(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), getIntent().getStringExtra("id"), currentPage + "", pageSize + "");
            }

            @Override
            public void update() {
                //加载更多
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    // The adapter is rebuilt on the whole mNewsList. With currentPage at 10 and 10
                    // new rows, the list jumps to position 20 and currentPage then becomes 20.
                    mAdapter = new CommunityResourcetradeviewListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAbPullListView.setSelection(currentPage + mList.size());
                    if (mList.size() != pageSize) {// 当数据不足pageSize，则说明没有下一页数据
                        currentPage += mList.size();
                    } else {
                        currentPage += pageSize;
                    }
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // Runs on every path, so the load-more footer is always reset.
                mAbPullListView.stopLoadMore();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inspectNet, a base-class check, controls the offline banner. The AbAppUtil check below
        // decides whether comments load.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
        if (AbAppUtil.isNetworkAvailable(this)) {
            LoadDialog.show(mActivity);
            // The listener is registered and both task items are built before item1 runs, because
            // execute(item1) needs the item made by getRefreshData. Each resume reloads the
            // comments from the first row.
            refreshListView();
            getRefreshData();
            getMoreList();
            mAbTaskQueue.execute(item1);
        } else {
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * A message with what == 1 redraws the comment list. Every other message is ignored.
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
}
