/*
 * Shows one community post with its like state and a paged list of comments, and lets the user
 * post a comment or like and unlike the post. One background task, LoadData, picks its server call
 * from the shared state field (0 detail, 1 comment, 2 like, 3 unlike) and then updates the header
 * view built in initViews. Comment pages come from two AbTaskItem jobs run on the shared
 * AbTaskQueue: item1 reloads from offset zero and item2 appends the next page. onResume builds the
 * pull listener and both items before it queues item1, and later gestures and a successful comment
 * reuse those items. A like or unlike ends by setting state back to 0 and asking for the detail
 * again, while a comment re-runs item1 and bumps the shown count locally.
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
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityInterestolviewListAdapter;
import com.renrano.communityuser.adapter.ImgGridviewAdapter;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.InterestolBean;
import com.renrano.communityuser.fragment.ImItemFragment;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.parser.CommRequest;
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

/* 动态详情
 */
public class CommunityImListViewActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so every instance shares one options object, which caches avatar images in memory
     * and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Set in onCreate before initViews, because initViews calls loadData, which passes this
     * reference to the dialog thread and network check.
     */
    private CommunityImListViewActivity mActivity;
    private LinearLayout ll_net;
    private LinearLayout back_layout;
    private TextView title_name;
    private AbPullListView mAbPullListView;
    private EditText et_comment;
    private Button btn_comment;
    private CommunityInterestolviewListAdapter mAdapter;
    /**
     * Parsed from the last state 0 response and null until one succeeds; the like buttons and the
     * comment count update read it.
     */
    private InterestolBean interestolBean;
    private TextView tv_content,tv_num;


    private View headerView;
    private AppGridView gv_img;
    private JCVideoPlayerStandard jcVideoPlayer;
    private TextView tv_name, tv_time, tv_zan, tv_comment;
    private ImageView iv_head, iv_zan;
    private LinearLayout ll_zan,ll_no;

    /**
     * Fetched in onCreate; each AbTaskItem run on it does its listener's get() and then update().
     */
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Both are rebuilt on every onResume, so the pull listener always runs the latest pair.
     */
    AbTaskItem item1, item2;
    /**
     * An offset of comments already loaded rather than a page index, sent as the first paging
     * argument; after a full first page of 10 it is 10, and a later page of 4 makes it 14.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * Raw result of the last get(), copied into mNewsList by update() and then cleared.
     */
    private List<InterestolBean> mList = new ArrayList<InterestolBean>();


    /**
     * Comments currently shown; refresh replaces its contents and load more appends to them.
     */
    private ArrayList<InterestolBean> mNewsList = new ArrayList<InterestolBean>();
    /**
     * LoadData reads this when it runs, so it must be set before loadData is called.
     */
    private int state = 0;//判断是哪种状态   列表  0     评论 1      点赞 2     取消点赞 3


    /**
     * Created in onCreate on the main thread; a message with what equal to 1 redraws the comment
     * list through mAdapter.
     */
    public UpdateFavorableUI updateUI;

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


       //添加头部
        headerView = getLayoutInflater().inflate(R.layout.layout_community_interestol_item, null);
        gv_img = (AppGridView) headerView.findViewById(R.id.gv_img);
        jcVideoPlayer = (JCVideoPlayerStandard) headerView.findViewById(R.id.videoplayer);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_num = (TextView) headerView.findViewById(R.id.tv_num);
        tv_zan = (TextView) headerView.findViewById(R.id.tv_zan);
        iv_zan = (ImageView) headerView.findViewById(R.id.iv_zan);
        ll_zan = (LinearLayout) headerView.findViewById(R.id.ll_zan);
        tv_comment = (TextView) headerView.findViewById(R.id.tv_comment);
        iv_head = (ImageView) headerView.findViewById(R.id.iv_head);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        ll_no= (LinearLayout) headerView.findViewById(R.id.ll_no);
        // The header is added here, before the task updates set any adapter on the list.
        mAbPullListView.addHeaderView(headerView);


        // Pull to refresh runs item1 and load more runs item2, through the listener set in
        // refreshListView.
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);

        // Hidden until the first detail response, when OnTaskDone for state 0 makes it visible.
        mAbPullListView.setVisibility(View.GONE);
        // state is still 0 here, so this first run fetches the post detail.
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        tv_zan.setOnClickListener(this);
        iv_zan.setOnClickListener(this);
        ll_zan.setOnClickListener(this);




        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("动态正文");

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.btn_comment:  //评论

                if (AbAppUtil.isNetworkAvailable(this)) {
                    // A null Editable is treated as empty text.
                    String content = et_comment.getText() == null  ? "" : et_comment.getText().toString();

                    if (AbStrUtil.isEmpty(content)) {
                        showToast("请填写评论内容");
                    }else {
                        // With state 1, LoadData posts the current text of et_comment; state is
                        // not reset after the post.
                        state = 1;
                        loadData();
                    }


                } else {
                    showToast("亲，请检查您的网络设置");
                }

                break;
            case R.id.tv_zan:   //点赞
            case R.id.iv_zan:   //点赞
            case R.id.ll_zan:   //点赞
                // The null check comes after equals, so a null flag counts as "not liked" and
                // sends a like (state 2). Anything other than "false" or null sends an unlike
                // (state 3). The bean is only set after the detail request succeeds, so a tap
                // before that is ignored.
                if (interestolBean == null) {
                    break;
                }
                if ("false".equals(interestolBean.getAlreadyZan()) || interestolBean.getAlreadyZan()==null){
                    state = 2;
                    loadData();
                }else {
                    state = 3;
                    loadData();
                }


                break;


        }
    }

    /**
     * Hands a new LoadData to ThreadWithProgressDialog.Run with a loading message; whatever value
     * state holds at that moment chooses the request.
     */
    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            ThreadWithProgressDialog tpd = new ThreadWithProgressDialog();
            tpd.Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }


    /***
     * 初始化ListView
     */
    private void refreshListView() {
        // 设置监听器
        mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {

            @Override
            public void onRefresh() {
                // item1 is read when the gesture happens, not when the listener is made, so the
                // item rebuilt in onResume is the one that runs.
                mAbTaskQueue.execute(item1);
            }

            @Override
            public void onLoadMore() {
                mAbTaskQueue.execute(item2);
            }
        });
    }


    /***
     * 刷新评论列表
     */
    private void getRefreshData() {

        // A fresh item replaces the previous one each time onResume calls this.
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                // Resetting to 0 here means a refresh always asks for comments from offset zero.
                currentPage = 0;
                //获取评论内容
                mList = CMApplication.cRequest.getInterestolComment(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"),getIntent().getStringExtra("id")
                        ,currentPage+"",pageSize+"");

            }


            @Override
            public void update() {
                // Cleared in update() rather than get(), so old rows stay on screen until the new
                // result is ready.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);

                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);

                    mNewsList.addAll(mList);
                    // A new adapter is built and set on every refresh instead of reusing the old
                    // one.
                    mAdapter = new CommunityInterestolviewListAdapter(mNewsList, mActivity,0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    // mNewsList already holds the rows, so the buffer can be emptied.
                    mList.clear();

                } else {

                    //没有数据显示一个暂无评价
                    mList = new ArrayList<InterestolBean>();
                    // When there are no comments, the adapter gets a single bean with member id -1
                    // instead of an empty list, and ll_no is shown.
                    InterestolBean noInterestolBean = new InterestolBean();
                    noInterestolBean.setMemberId("-1");
                    mList.add(noInterestolBean);

                    mAdapter = new CommunityInterestolviewListAdapter(mList, mActivity,0);
                    mAbPullListView.setAdapter(mAdapter);

                    if (mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }

                    ll_no.setVisibility(View.VISIBLE);
                }
                // Both branches add the number of rows received: a full page of 10 gives offset
                // 10, 3 rows give 3, and the empty case adds 0.
                if (mNewsList.size() != pageSize) {
                    currentPage = currentPage + mNewsList.size();
                } else {
                    currentPage = currentPage + pageSize;
                }

                mAbPullListView.stopRefresh();

                // pl is 1 only after a successful comment post, so only that refresh jumps the
                // list to position 2; resetting it keeps ordinary refreshes from jumping.
                if (pl ==1){
                    mAbPullListView.setSelection(2);
                    mAdapter.notifyDataSetChanged();
                    pl=0;
                }


            }
        };
    }


    /***
     * 加载更多评论
     */
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            // Unlike item1, this keeps currentPage as the last update left it and asks for the
            // rows after that offset.
            @Override
            public void get() {

                //获取评论内容
                mList = CMApplication.cRequest.getInterestolComment(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"),getIntent().getStringExtra("id")
                        ,currentPage+"",pageSize+"");

            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);

                    // Appends to the shown comments instead of replacing them.
                    mNewsList.addAll(mList);

                    mAdapter = new CommunityInterestolviewListAdapter(mNewsList, mActivity,0);
                    mAbPullListView.setAdapter(mAdapter);
                    // Uses the offset before it is advanced plus the new rows; with offset 10 and
                    // 4 new rows the list moves to position 14.
                    mAbPullListView.setSelection(currentPage+mList.size());

                    if (mList.size() != pageSize) {
                        currentPage = currentPage + mList.size();
                    } else {
                        currentPage = currentPage + pageSize;
                    }

                    mAdapter.notifyDataSetChanged();

                    mList.clear();

                } else {
                    // Nothing new arrived, so the offset is unchanged and the next load more asks
                    // for the same offset again.
                    if (mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }

                }
                // Called on both paths, so the load-more state always ends.
                mAbPullListView.stopLoadMore();

            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inspectNet only toggles the offline banner; the network check below decides whether
        // comments load.
        if (!inspectNet()) {
                ll_net.setVisibility(View.VISIBLE);

        } else {
            ll_net.setVisibility(View.GONE);

        }

        if (AbAppUtil.isNetworkAvailable(this)) {
            // The dialog is shown before queuing; the update() of item1 and of item2 dismisses it.
            LoadDialog.show(mActivity);
            // Listener first, then item1 and item2, then item1 runs, so every resume reloads the
            // comments from offset zero.
            refreshListView();
            getRefreshData();
            getMoreList();
            mAbTaskQueue.execute(item1);


        } else {
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
    }


    /**
     * TaskMain makes the request chosen by state, and OnTaskDone reads the response under the same
     * state value.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        /**
         * Raw response of the last request; data keeps that response's data field.
         */
        String json;
        String data;

        @Override
        public boolean TaskMain() {

            // Each branch sends the token and communityId from preferences and the post id from
            // the launching intent's "id" extra.
            if (state ==0){//动态详情
                json = CMApplication.cRequest.getInterestolView(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"),getIntent().getStringExtra("id"));

            }else if (state ==1){//评论
                json = CMApplication.cRequest.postInterestolComment(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"),getIntent().getStringExtra("id"),et_comment.getText().toString());

            }else if (state ==2){//点赞
                json = CMApplication.cRequest.postZan(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"),getIntent().getStringExtra("id"));

            }else if (state ==3){//取消点赞
                json = CMApplication.cRequest.deleteZan(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"),getIntent().getStringExtra("id"));

            }

            // Returns true whatever the request gave; a null or empty json is handled in
            // OnTaskDone.
            return true;
        }


        @Override
        public boolean OnTaskDone() {
          // The whole body is inside one try, so a JSON parse error is only printed and still
          // returns true, with no message shown.
          try {
              if (state == 0) {//动态详情
              // The list is shown even when the response is empty.
              mAbPullListView.setVisibility(View.VISIBLE);
              if (json != null && !json.equals("")) {
                  String msg = new JSONObject(json).optString("message");
                  String code = new JSONObject(json).optString("code");
                  // The payload returned by CommRequest.getJsonData is mapped to InterestolBean; a
                  // null bean falls to the code check below.
                  interestolBean = new Gson().fromJson(CommRequest.getJsonData(json), InterestolBean.class);
                  if (interestolBean != null) {
                      tv_time.setText(interestolBean.getCreateTime() != null ? AbDateUtil.friendlyTimeFormat(interestolBean.getCreateTime()) : "");
                      //获取当前点赞数和点赞情况
                      ImItemFragment.num = interestolBean.getZanNum();
                      ImItemFragment.numStr = interestolBean.getAlreadyZan();

                      //点赞人数和评论个数
                      tv_zan.setText(interestolBean.getZanNum());
                      tv_comment.setText(interestolBean.getCommentNum()+"");

                      // When dynamicFrom is "0" the member name and avatar are shown; otherwise
                      // the community name is shown.
                      if ("0".equals(interestolBean.getDynamicFrom())){
                          tv_name.setText(interestolBean.getMemberName());//用户名
                          ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL+interestolBean.getMemberImgUrl(), iv_head, mOptions);
                      }else {
                          //社区名称
                          tv_name.setText(interestolBean.getCommunityName());
                      }

                      tv_num.setText("回复列表 ("+interestolBean.getCommentNum()+")");

                      ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + interestolBean.getMemberImgUrl(), iv_head, mOptions);
                      tv_content.setText(interestolBean.getContent());//内容
                      // contentType "1" shows the video player, "0" the image grid, and anything
                      // else neither, so views from an earlier load are hidden.
                      if ("1".equals(interestolBean.getContentType())) {//视频
                          jcVideoPlayer.setUp(AbConstant.BASEIMG_URL + interestolBean.getVideoUrl(), 1, "");
                          // Glide's frame option takes microseconds, so the thumbnail is the video
                          // frame at one second.
                          Glide.with(mActivity).setDefaultRequestOptions(new RequestOptions().frame(1000000).centerCrop()).load(AbConstant.BASEIMG_URL + interestolBean.getVideoUrl()).into(jcVideoPlayer.thumbImageView);
                          gv_img.setVisibility(View.GONE);
                          jcVideoPlayer.setVisibility(View.VISIBLE);
                      } else if ("0".equals(interestolBean.getContentType())) {//图片
                          gv_img.setVisibility(View.VISIBLE);
                          jcVideoPlayer.setVisibility(View.GONE);

                          List<ImgBean> mImgList = new ArrayList<>();
                          // imgUrl is a comma-separated list; each entry becomes one grid item
                          // with a thumbnail path.
                          String[] img = interestolBean.getImgUrl().split(",");
                          if (img != null) {
                              for (int j = 0; j < img.length; j++) {
                                  ImgBean bean = new ImgBean();
                                  bean.setFlag(false);

                                  String str2 = "";//截取小图片
                                  if (img[j].lastIndexOf(".") > -1) {
                                      String str = img[j].substring(img[j].lastIndexOf("."));
                                      // Drops the 8 characters before the extension and keeps the
                                      // extension, so "dir/photo12345678.jpg" becomes
                                      // "dir/photo.jpg"; an entry with no dot gets no path.
                                      str2 = img[j].substring(0, img[j].lastIndexOf(".") - 8) + str;
                                      bean.setPath(AbConstant.BASEIMG_URL + str2);
                                  }
                                  mImgList.add(bean);
                              }
                          }
                          // A final alias that the click listener below captures.
                          final List<ImgBean> finalMImgList = mImgList;
                          gv_img.setAdapter(new ImgGridviewAdapter(mImgList, mActivity,1));
                          gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                              @Override
                              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                  // Opens ImgDetailActivity with the tapped index, state 1 and the
                                  // whole list; the list is an ArrayList, so the Serializable cast
                                  // holds.
                                  Intent intent = new Intent(mActivity, ImgDetailActivity.class);
                                  intent.putExtra("photo", position);
                                  intent.putExtra("state", 1);
                                  intent.putExtra("pic", (Serializable) finalMImgList);
                                  startActivity(intent);
                              }
                          });
                      } else {//文字
                          gv_img.setVisibility(View.GONE);
                          jcVideoPlayer.setVisibility(View.GONE);

                      }
                      //判断是否已经点赞过
                      if ("false".equals(interestolBean.getAlreadyZan()) || interestolBean.getAlreadyZan() == null) {
                          iv_zan.setImageDrawable(getResources().getDrawable(R.mipmap.icon_zan));
                      } else {
                          iv_zan.setImageDrawable(getResources().getDrawable(R.mipmap.icon_xin));
                      }

                  } else {
                      // With no parsed bean, code 403 opens a popup; any other code shows the
                      // server message and closes the screen.
                      if ("403".equals(code)){
                          showPopueWindowHouse();
                      }else {
                          showToast(msg);
                          finish();
                      }

                  }
              }

          } else if (state == 1) {//评论
              if (json != null && !json.equals("")) {

                  data = new JSONObject(json).optString("data");
                  String msg = new JSONObject(json).optString("message");
                  // Code "201" means the comment was accepted; the list reloads through item1 and
                  // the count is raised locally instead of fetching the detail again.
                  if (new JSONObject(json).optString("code").equals("201")) {
                      LoadDialog.show(mActivity);
                      pl=1;
                      // Relies on item1 having been built by onResume.
                      mAbTaskQueue.execute(item1);

                      interestolBean.setCommentNum(interestolBean.getCommentNum()+1);
                      tv_num.setText("回复列表（"+interestolBean.getCommentNum()+"）");
                          //清空edittext
                      et_comment.setText("");

                  } else {
                      showToast(msg);
                  }

              } else {
                 showToast("亲，没有数据哦");
              }
          }else if (state == 2 || state == 3){//点赞  取消点赞
              if (json != null && !json.equals("")) {

                  data = new JSONObject(json).optString("data");
                  String msg = new JSONObject(json).optString("message");
                  String code = new JSONObject(json).optString("code");//点赞的时候201成功，204这个点击的是取消点赞
                  // Both success codes set ImItemFragment.nochange to 2 and then fetch the detail,
                  // so the icon and count shown come from the server.
                  if (code.equals("201")) {
                      ImItemFragment.nochange = 2;
                      // state must go back to 0 before loadData, or the new task would repeat the
                      // like or unlike request.
                      state = 0;
                      loadData();
                  } else if (code.equals("204")){
                      ImItemFragment.nochange = 2;
                      state = 0;
                      loadData();
                  }else {
                      showToast(msg);
                  }
              } else {
                  showToast("亲，没有数据哦");
              }
          }
        }catch (Exception e){
              e.printStackTrace();
          }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            // Returns false.
            return false;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Extends Handler with the default constructor, so it runs on the looper of the thread that
     * created it, which is the main thread from onCreate.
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

    /**
     * Set to 1 after a successful comment and reset to 0 by the next item1 update, which then
     * scrolls the list.
     */
    private int pl =0;//是否是评论成功
}
