/*
 * Lets a user choose a question type, write a description, attach either up to nine photos or one
 * video of at most 20 seconds, and post it, with a pull-to-refresh list of existing answers for
 * the chosen type below the form. Network work goes through loadData, which hands a LoadData task
 * to ThreadWithProgressDialog. The shared state field selects what the task does: 0 loads the
 * types, 1 uploads the image at index, 2 uploads the video, and 3 posts the question. OnTaskDone
 * moves the chain on by setting state and calling loadData again, and the returned URLs build up
 * in imgUrls, thumbImgUrls and videoUrl for the final post. The answer list is paged through two
 * AbTaskItem objects run on AbTaskQueue, and these are rebuilt whenever the type changes. Both
 * media grids keep an empty placeholder entry that acts as the add slot.
 */
package com.renrano.communityuser.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iceteck.silicompressorr.SiliCompressor;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.AddimgAdapter;
import com.renrano.communityuser.adapter.AddshipinAdapter;
import com.renrano.communityuser.adapter.CommunitySpeakListAdapter;
import com.renrano.communityuser.bean.ImgBean;
import com.renrano.communityuser.bean.ThingAnswerModels;
import com.renrano.communityuser.bean.ThingAnswerTypeModels;
import com.renrano.communityuser.fragment.SpeakFragment;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbStrUtil;
import com.renrano.communityuser.util.AppUtil;
import com.renrano.communityuser.util.PictureUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;
import com.renrano.communityuser.view.AppGridView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for the back, type and submit rows, and as the scroll and
 * item-click listener of the answer list.
 */
public class CommunitySpeakSubmitActivity extends BaseAppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private LinearLayout back_layout;
    private TextView title_name;
    private ImageView iv_title;
    private AbPullListView mAbPullListView;
    /**
     * 头部View
     */
    private View headerView;
    private RelativeLayout rl_fankui, rl_type;
    private AppGridView mGVKinds, mGVShipin;
    /**
     * Same object as this, kept so anonymous listeners and inner tasks can pass the activity as a
     * Context.
     */
    private CommunitySpeakSubmitActivity mActivity;
    private TextView tv_type, tv_size, tv_community_name;
    private EditText et_remark;
    /**
     * Selected question type. It is set from the first loaded type in OnTaskDone or from the type
     * picker's result, and id is sent with every answer-list request and with the posted question.
     */
    private String id, name;
    private CommunitySpeakListAdapter mAdapter;
    private LinearLayout ll_net, ll_no;
    /**
     * Queue from AbTaskQueue.getInstance() that runs the refresh and load-more items.
     */
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Row offset, not a page number: refresh sets it to 0 and each load-more adds pageSize, so the
     * third page is requested with 20.
     */
    private int currentPage = 0;
    private int pageSize = 10;
    /**
     * Holds only the page fetched most recently. update() copies it into mNewsList and clears it,
     * or, when nothing came back, replaces it with a one-row list.
     */
    private List<ThingAnswerModels> mList = new ArrayList<ThingAnswerModels>();
    /**
     * Rows shown after a successful fetch. Refresh clears it, load-more appends to it, and
     * onResume indexes into it.
     */
    private ArrayList<ThingAnswerModels> mNewsList = new ArrayList<ThingAnswerModels>();
    /**
     * Image grid entries; the empty placeholder is kept as the last entry, behind any chosen
     * images.
     */
    private List<ImgBean> mImgList = new ArrayList<>();
    /**
     * Video grid entries; the placeholder sits at index 0 and a chosen video is appended after it,
     * so a size of 2 means one video.
     */
    private List<ImgBean> mShipinList = new ArrayList<>();
    /**
     * 任务处理
     */
    AbTaskItem item1;
    /**
     * Refresh and load-more tasks. The pull listener reads these fields when a gesture fires, so
     * getRefreshData and getMoreList must run before the list is pulled.
     */
    AbTaskItem item2;
    /**
     * Files queued for upload, in order; state 1 uploads allfiles.get(index), one per LoadData
     * run. The list is rebuilt on each submit.
     */
    private ArrayList<File> allfiles = new ArrayList<>();
    private List<ThingAnswerTypeModels> thingAnswerTypeModelsList = new ArrayList<ThingAnswerTypeModels>();
    private AddimgAdapter addimgAdapter;
    private AddshipinAdapter addshipinAdapter;
    /**
     * Request codes: 0 is an album photo, 1 a camera photo, 3 an album video, and 2 is used both
     * for recorded video and for the type picker.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int VIDEO_REQUEST_CODE = 3;
    private static final int REQUEST_CODE_TAKE_VIDEO = 2;
    /**
     * Output paths stored by createImageFile and createvideoFile. onActivityResult reads them back
     * for the capture request codes instead of reading the returned Intent.
     */
    private String mCurrentPhotoPath;
    private String mCurrentvideoPhotoPath;
    String addImgPath;
    String addShipinPath;
    /**
     * Length of the chosen video in whole seconds, as produced by AppUtil.changeDoubleToInt, used
     * for the grid's time label.
     */
    int shipinduration;
    /**
     * Size of the frame taken from the chosen video. A cWidth over 480 selects compression on
     * submit, and both values scale the target size in VideoCompressAsyncTask.
     */
    int cWidth, cHeight;
    /**
     * Frame read from the chosen video and stored in its grid entry.
     */
    Bitmap bitmap;
    /**
     * Handler whose what == 1 message refreshes the answer adapter; it is created in onCreate.
     */
    public UpdateFavorableUI updateUI;// 关注更新的handle
    private int state = 0;//0 查询类型||1 上传多个图片||2 上传单个视频||3 提交视频在询问题
    /**
     * Upload results, cleared on each submit. Image URLs are joined by commas and passed with
     * videoUrl to postThingAnswer.
     */
    private String imgUrls = "", videoUrl = "", thumbImgUrls = "";

    /**
     * The task queue and handler are created before initViews, because initViews already starts
     * the type query and its completion uses the queue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_speaksubmit);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        mActivity = this;
        initViews();
    }

    /**
     * Builds the form as a header view of the answer list so the form and the answers scroll
     * together. The list stays hidden until the type query finishes and OnTaskDone shows it.
     */
    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);//返回
        title_name = (TextView) findViewById(R.id.title_name);//title
        iv_title = (ImageView) findViewById(R.id.iv_title);
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        /**
         * list头
         */
        headerView = getLayoutInflater().inflate(R.layout.layout_community_speak, null);
        mGVKinds = (AppGridView) headerView.findViewById(R.id.myGrid);
        mGVShipin = (AppGridView) headerView.findViewById(R.id.myshipinGrid);
        rl_type = (RelativeLayout) headerView.findViewById(R.id.rl_type);
        et_remark = (EditText) headerView.findViewById(R.id.et_remark);
        tv_type = (TextView) headerView.findViewById(R.id.tv_type);
        tv_size = (TextView) headerView.findViewById(R.id.tv_size);
        tv_community_name = (TextView) headerView.findViewById(R.id.tv_community_name);
        rl_fankui = (RelativeLayout) headerView.findViewById(R.id.rl_fankui);//提交
        // A single placeholder entry per grid, which the click handlers in initEvents treat as the
        // add slot.
        ImgBean imgBean = new ImgBean();
        imgBean.setFlag(false);
        imgBean.setPath("");
        mImgList.add(imgBean);
        addimgAdapter = new AddimgAdapter(mImgList, this);
        mGVKinds.setAdapter(addimgAdapter);
        ImgBean imgBean1 = new ImgBean();
        imgBean1.setFlag(false);
        imgBean1.setPath("");
        mShipinList.add(imgBean1);
        addshipinAdapter = new AddshipinAdapter(mShipinList, this);
        mGVShipin.setAdapter(addshipinAdapter);

        ll_no = (LinearLayout) headerView.findViewById(R.id.ll_no);
        mAbPullListView.addHeaderView(headerView);
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);

        // Community name comes from the app preferences under communityName.
        tv_community_name.setText(CMApplication.preferences.getString("communityName"));

        // Asks for camera, storage, network and coarse location permissions up front. On grant it
        // only warns when external storage is not mounted, because photos and videos are written
        // to public storage.
        requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE", Manifest.permission.ACCESS_COARSE_LOCATION}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                if (!hasSdcard()) {
                    showToast("设备没有拍照，录音，视频权限，请开启！");
                }
            }

            @Override
            public void denied() {
                showToast("部分权限获取失败，正常功能受到影响");
            }
        });
        // state is still 0 here, so this loadData fetches the question types.
        mAbPullListView.setVisibility(View.GONE);
        loadData(0);
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        mAbPullListView.setOnScrollListener(this);
        mAbPullListView.setOnItemClickListener(this);
        rl_type.setOnClickListener(this);//类型选择
        rl_fankui.setOnClickListener(this);//提交
        mGVKinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add slot. With only the slot present nothing is attached
                // yet, so both lists are reset to a bare slot and the photo-or-video chooser
                // opens. Otherwise photos are already attached, and more may be added while the
                // size is under 10, which allows nine photos plus the slot.
                if (position == mImgList.size() - 1) {
                    if (mImgList.size() == 1) {
                        mImgList.clear();
                        ImgBean imgBean = new ImgBean();
                        imgBean.setFlag(false);
                        imgBean.setPath("");
                        mImgList.add(imgBean);

                        mShipinList.clear();
                        ImgBean imgBean1 = new ImgBean();
                        imgBean1.setFlag(false);
                        imgBean1.setPath("");
                        mShipinList.add(imgBean1);
                        showPopueWindow();
                    } else {
                        if (mImgList.size() < 10) {
                            showPopueWindowPic();
                        } else {
                            showToast("最多添加9张照片！");
                        }
                    }
                } else {
                    // Other cells open the full-size view with the whole list; the Serializable
                    // cast holds because mImgList is an ArrayList.
                    Intent intent = new Intent(mActivity, ImgDetailActivity.class);
                    intent.putExtra("photo", position);
                    intent.putExtra("pic", (Serializable) mImgList);
                    startActivity(intent);
                }
            }
        });
        mGVShipin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Index 0 is the add slot, since videos are appended after it. A size of 1 means
                // no video yet, so both lists reset and the chooser opens; with one video attached
                // the size is 2 and the one-video limit toast shows.
                if (position == 0) {
                    if (mShipinList.size() == 1) {
                        mImgList.clear();
                        ImgBean imgBean = new ImgBean();
                        imgBean.setFlag(false);
                        imgBean.setPath("");
                        mImgList.add(imgBean);

                        mShipinList.clear();
                        ImgBean imgBean1 = new ImgBean();
                        imgBean1.setFlag(false);
                        imgBean1.setPath("");
                        mShipinList.add(imgBean1);
                        showPopueWindow();
                    } else {
                        if (mShipinList.size() < 2) {
                            showPopueWindowShipin();
                        } else {
                            showToast("最多添加1个视频！");
                        }
                    }
                } else {
                    // Later cells pass the stored file path to any app that plays video/mp4.
                    Uri uri = Uri.parse(mShipinList.get(position).getPath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                }
            }
        });
        // Scrolling the list to the top before and after each edit keeps the description field,
        // which sits in the header, on screen.
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mAbPullListView.scrollTo(0, 0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over 100, for example 37/100.
                tv_size.setText(et_remark.getText().length() + "/" + 100);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mAbPullListView.scrollTo(0, 0);
            }
        });
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("有声必答");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout://返回
                finish();
                break;
            case R.id.rl_type://类型选择
                // The type picker shares request code 2 with video capture. onActivityResult tells
                // them apart by result code: the picker's answer is handled under resultCode 2,
                // and the recording under RESULT_OK.
                startActivityForResult(new Intent(mActivity, CommunitySpeakTypeActivity.class), REQUEST_CODE_TAKE_VIDEO);
                break;
            case R.id.rl_fankui:
                if (AbAppUtil.isNetworkAvailable(this)) {
                    // Posting needs a non-empty description; the null check guards getText before
                    // toString.
                    if (AbStrUtil.isEmpty(et_remark.getText() == null ? "" : et_remark.getText().toString())) {
                        showToast("请填写描述");
                        break;
                    }
                    // The upload queue and URL accumulators are cleared so a retry after a failed
                    // chain starts from nothing.
                    allfiles = new ArrayList<>();
                    imgUrls = "";
                    thumbImgUrls = "";
                    videoUrl = "";
                    // Each real image is compressed to a sibling file whose name gets a leading 1,
                    // with 30 passed as PictureUtil's third argument. For example, /x/DCIM/a.jpg
                    // is written to /x/DCIM/1a.jpg. The placeholder's empty path is skipped.
                    if (mImgList.size() > 0) {   //1.先压缩图片，加入待上传列表
                        for (int i = 0; i < mImgList.size(); i++) {
                            if (mImgList.get(i).getPath() == null || "".equals(mImgList.get(i).getPath())) {

                            } else {
                                int d = mImgList.get(i).getPath().lastIndexOf("/");
                                String aaa = mImgList.get(i).getPath().substring(d + 1, mImgList.get(i).getPath().length());
                                String bbb = mImgList.get(i).getPath().substring(0, d) + "/1" + aaa;
                                String ss = PictureUtil.compressImage(mImgList.get(i).getPath(), bbb, 30);
                                File _file = new File(ss);
                                allfiles.add(_file);
                            }
                        }
                    }

                    // More than one entry means a video is attached. Frames wider than 480 pixels
                    // go through VideoCompressAsyncTask into the public Movies folder, and its
                    // onPostExecute queues the result and starts the state 2 upload. Narrower
                    // videos are queued as they are and uploaded at once.
                    if (mShipinList.size() > 1) {//2.再上传视频，宽度超过480时先压缩
                        LoadDialog.show(mActivity);
                        for (int i = 0; i < mShipinList.size(); i++) {
                            if (mShipinList.get(i).getPath() == null || "".equals(mShipinList.get(i).getPath())) {
                            } else {
                                if (cWidth > 480) {
                                    File mediaStorageDir = new File(Environment
                                            .getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_MOVIES)
                                            + "/");
                                    if (!mediaStorageDir.exists()) {
                                        mediaStorageDir.mkdirs();
                                    }
                                    VideoCompressAsyncTask videoCompressAsyncTask = new VideoCompressAsyncTask(this);
                                    // The compressor receives addShipinPath, the video chosen
                                    // last, and the path of the Movies directory.
                                    videoCompressAsyncTask.execute(addShipinPath, mediaStorageDir.getPath());
                                } else {
                                    File file = new File(mShipinList.get(i).getPath());
                                    allfiles.add(file);
                                    state = 2;
                                    loadData(0);
                                }
                            }

                        }
                    } else {//3.最后提交
                        // No video is attached. With nothing queued the question is posted
                        // directly in state 3; with images queued the chain starts at index 0 in
                        // state 1, and each finished upload starts the next.
                        if (allfiles.size() == 0) {
                            LoadDialog.show(mActivity);
                            state = 3;
                            loadData(0);
                        } else {
                            if (mImgList.size() > 1) {
                                LoadDialog.show(mActivity);
                                state = 1;
                                loadData(0);
                            }
                        }

                    }
                } else {
                    showToast("亲，请检查您的网络设置");
                }
                break;
        }
    }


    /**
     * 下拉刷新
     */
    private void refreshListView() {
        // Pull-to-refresh runs item1 and pull-up runs item2 through the shared queue. Both fields
        // are read when the gesture fires, so they pick up the items rebuilt by getRefreshData and
        // getMoreList.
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

    //有数据的时候下拉刷新
    private void getRefreshData() {
        // Builds the refresh task. get() requests offset 0 with pageSize 10 for the current type
        // id, and update() replaces what the list shows.
        item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void get() {
                currentPage = 0;
                mList = CMApplication.cRequest.getThingAnswer(
                        CMApplication.preferences.getString("token"),
                        CMApplication.preferences.getString("communityId"), id, String.valueOf(currentPage),
                        String.valueOf(pageSize), "0");
            }

            @Override
            public void update() {
                // mNewsList is cleared before the result is checked, so an empty refresh also
                // drops the old rows.
                mNewsList.clear();
                LoadDialog.dismiss(mActivity);
                if (mList != null && mList.size() > 0) {
                    ll_no.setVisibility(View.GONE);
                    mNewsList.addAll(mList);
                    mAdapter = new CommunitySpeakListAdapter(mNewsList, mActivity, 1);
                    mAbPullListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // mList is cleared after copying; the new adapter keeps its rows in mNewsList.
                    mList.clear();
                } else {
                    // With no rows, a one-item list holding a model with id -1 is shown, and the
                    // empty-state view is made visible.
                    mList = new ArrayList<ThingAnswerModels>();
                    ThingAnswerModels surroundTradeModels = new ThingAnswerModels();
                    surroundTradeModels.setId("-1");
                    mList.add(surroundTradeModels);
                    mAdapter = new CommunitySpeakListAdapter(mList, mActivity, 1);
                    mAbPullListView.setAdapter(mAdapter);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ll_no.setVisibility(View.VISIBLE);
                }
                // Ends the list's refresh state in both branches.
                mAbPullListView.stopRefresh();
            }
        };
    }

    //加载更多
    private void getMoreList() {
        // Load-more task. get() advances the offset by pageSize before the request, for example
        // from 0 to 10, and steps it back if the page came back null or empty, so a later pull
        // asks for the same offset again.
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void get() {
                currentPage = currentPage + pageSize;
                mList = CMApplication.cRequest.getThingAnswer(
                        CMApplication.preferences.getString("token"),
                        CMApplication.preferences.getString("communityId"), id, String.valueOf(currentPage),
                        String.valueOf(pageSize), "0");
                if (mList == null || mList.size() == 0) {
                    currentPage = currentPage - pageSize;
                }
            }

            @Override
            public void update() {
                LoadDialog.dismiss(mActivity);
                // Rows are appended to mNewsList and a new adapter with flag 0 replaces the old
                // one. setSelection(currentPage - 1), for example 9 after the second page, moves
                // the list near the point where the old rows end.
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    mAdapter = new CommunitySpeakListAdapter(mNewsList, mActivity, 0);
                    mAbPullListView.setAdapter(mAdapter);
                    mAbPullListView.setSelection(currentPage
                            - 1);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else {
                    // When nothing new arrived, only the existing adapter, if any, is refreshed.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mAbPullListView.stopLoadMore();
            }
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                Log.e("videoTest", "SCROLL_STATE_IDLE");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                Log.e("videoTest", "SCROLL_STATE_FLING");
                break;
        }
    }

    /**
     * Last scroll positions, updated only when the first visible row changes and read by
     * autoPlayVideo.
     */
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list is told the total count on every callback, before the early return.
        mAbPullListView.setTotalItemCount(totalItemCount);
        if (firstVisible == firstVisibleItem) {
            return;
        }
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
        totalCount = totalItemCount;
    }

    /**
     * Walks the visible rows recorded by onScroll and starts the first player that is fully on
     * screen, if it is idle or in error. The method returns at the first fully visible player in
     * every case. When no player is fully visible, all players are released and the app-wide
     * playing reference is cleared.
     */
    void autoPlayVideo(AbsListView view) {
        int count = visibleCount;
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        for (int i = 0; i < count; i++) {
            if (view == null || view.getChildAt(i) == null || view.getChildAt(i).findViewById(R.id.videoplayer) == null || view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() != View.VISIBLE) {
                continue;
            }
            JCVideoPlayerStandard player = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
            Rect rect = new Rect();
            player.getLocalVisibleRect(rect);
            int videoheight = player.getHeight();
            Log.e("videoTest", "i=" + i + "===" + "videoheight3:" + videoheight + "===" + "rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
            // Full visibility means the local visible rect runs from 0 to the player's height. For
            // a 300 px player, 0..300 passes, while 50..300, with the top 50 px scrolled off, is
            // skipped.
            if (rect.top == 0 && rect.bottom == videoheight) {//当视频全部显示出来时，开始自动播放
                if (player.currentState == JCVideoPlayer.CURRENT_STATE_NORMAL || player.currentState == JCVideoPlayer.CURRENT_STATE_ERROR) {
                    Log.e("videoTest", player.currentState + "======================performClick======================");
                    player.startButton.performClick();
                    CMApplication.purseApp.VideoPlaying = player;
                }
                return;
            }
        }
        Log.e("videoTest", "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The no-network bar follows inspectNet on every resume.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
        // A value of 2 makes the row at SpeakFragment.mposition flip its follow status: "false"
        // becomes "true" and any other value becomes "false". Setting first to 1 applies the flip
        // once. The code needs mNewsList and mAdapter to already hold that row.
        if (SpeakFragment.first == 2) {
            mNewsList.get(SpeakFragment.mposition).setFollowStatus("false".equals(mNewsList.get(SpeakFragment.mposition).getFollowStatus()) ? "true" : "false");
            mAdapter.notifyDataSetChanged();
            SpeakFragment.first = 1;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getId();
    }

    @Override
    public void onStop() {
        // Leaving the screen stops every list player and clears the app-wide playing reference
        // that autoPlayVideo sets.
        super.onStop();
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    /**
     * 选择添加照片或视频
     */
    private void showPopueWindow() {
        // Chooser between photos and video; each button dismisses it and opens the matching source
        // popup. The window is the screen's width and a third of its height in integer pixels, so
        // 2340 px gives 780. The activity is dimmed to alpha 0.5 while it shows, and the dismiss
        // listener restores 1, including when an outside touch closes it.
        View view = View.inflate(this, R.layout.popupwindow_camera_need1, null);

        Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        //拿到屏幕宽高
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels * 1 / 3;
        final PopupWindow popupWindow = new PopupWindow(view, width, height);

        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //顶上按钮
        btn_pop_album.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
                showPopueWindowPic();
            }
        });
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
                showPopueWindowShipin();
            }
        });
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //为popupwindow弹出时背景半透明做预备工作
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        //弹出的时候背景半透明动画
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 图片权限
     */
    private void showPopueWindowPic() {
        // Photo source popup, sized and dimmed like showPopueWindow. The album button picks from
        // the media store with request code 0. The camera button asks for camera, storage and
        // audio permissions, then captures with request code 1 only if external storage is
        // mounted.
        View view = View.inflate(this, R.layout.popupwindow_camera_need, null);

        Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        //拿到屏幕宽高
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels * 1 / 3;
        final PopupWindow popupWindow = new PopupWindow(view, width, height);

        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //顶上按钮
        btn_pop_album.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //跳到选择界面
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        if (hasSdcard()) {
                            takeCamera(CAMERA_REQUEST_CODE);
                        } else {
                            showToast("设备没有SD卡！");
                            Log.e("asd", "设备没有SD卡");
                        }
                    }

                    @Override
                    public void denied() {
                        showToast("部分权限获取失败，正常功能受到影响");
                    }
                });
                popupWindow.dismiss();
            }
        });
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //为popupwindow弹出时背景半透明做预备工作
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        //弹出的时候背景半透明动画
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /*
     * 判断sd卡是否存在
     */
    public static boolean hasSdcard() {
        // True only for MEDIA_MOUNTED; read-only or removed media give false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /*
    启动相机
     */
    private void takeCamera(int CODE) {
        // The capture writes to a file made by createImageFile, whose path onActivityResult reads
        // back. From Android 7.0 the output is passed as a FileProvider content URI with read
        // permission granted, because file URIs may not be shared across apps there. Older
        // releases take a plain file URI. If no camera app resolves, or the file can't be made, no
        // output extra is added.
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (it.resolveActivity(mActivity.getPackageManager()) != null) {

            File photoFile = createImageFile();
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                    it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity,
                            "com.renrano.communityuser.FileProvider", photoFile));
                } else {
                    it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            }
        }
        startActivityForResult(it, CODE);
    }

    /*
     * 创建用于拍照的图片文件
     */
    private File createImageFile() {
        // Creates a uniquely named .jpg in the public DCIM folder and records its absolute path in
        // mCurrentPhotoPath. The name is JPEG_, a yyyyMMdd_HHmmss stamp, an underscore, and the
        // random part that createTempFile adds. On IOException it returns null and leaves the
        // previous path in place.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File image = null;
        try {
            image = File.createTempFile(generateFileName(), ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image != null) {
            mCurrentPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    public static String generateFileName() {
        String fileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        return fileName;
    }

    /**
     * 结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with RESULT_OK come from the pickers and cameras and are told apart by request
        // code; resultCode 2 with data comes from the type picker.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_REQUEST_CODE && data != null) {//相册选取
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                // No cursor, no row or no column leaves imagePath null, which getImageToView skips.
                //根据索引值获取图片路径
                String imagePath = PictureUtil.firstString(cursor, proj[0]);
                getImageToView(imagePath);
            } else if (requestCode == CAMERA_REQUEST_CODE) {//拍照获取
                // The camera intent was given an output file, so the image is read from the stored
                // path rather than from data.
                getImageToView(mCurrentPhotoPath);
            } else if (requestCode == VIDEO_REQUEST_CODE) {//相册选取视频
                // A picked video is resolved to a file path through the media store. Content URIs
                // query the DATA column; other URIs query all columns and read _data, which is the
                // same column name. Only paths containing .mp4 are accepted, and the check is
                // case-sensitive, so clip.mp4 passes and clip.MP4 does not.
                Uri selectedVideoUri = data.getData();
                if ("content".equalsIgnoreCase(selectedVideoUri.getScheme())) {
                    String[] filePathColumns = {MediaStore.Video.Media.DATA};
                    Cursor cursor = this.getContentResolver().query(selectedVideoUri, filePathColumns, null, null, null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        showToast("请重新拍摄视频！");
                    } else {
                        String videoPath = cursor.getString(cursor.getColumnIndex(filePathColumns[0]));
                        if (videoPath.contains(".mp4")) {
                            getShipinToView(videoPath);
                        } else {
                            showToast("请选择MP4格式视频！");
                        }
                    }
                } else {
                    String[] proj = {"_data"};
                    Cursor cursor = this.getContentResolver().query(selectedVideoUri, null, null, null, null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        showToast("请重新拍摄视频！");
                    } else {
                        String videoPath = cursor.getString(cursor.getColumnIndex(proj[0]));
                        if (videoPath.contains(".mp4")) {
                            getShipinToView(videoPath);
                        } else {
                            showToast("请选择MP4格式视频！");
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_TAKE_VIDEO) {//拍摄视频设置顶部小图
                // The recorded video is read from the path stored by createvideoFile.
                getShipinToView(mCurrentvideoPhotoPath);
            }
        } else if (resultCode == 2 && data != null) {
            // data接收返回的数据
            Bundle b = data.getExtras();
            if (b == null) {
                return;
            }
            id = b.getString("id");
            name = b.getString("name");
            tv_type.setText(name);
            if (AbAppUtil.isNetworkAvailable(this)) {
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

    /**
     * Swaps the trailing placeholder for the new image and appends a fresh placeholder, so [slot]
     * becomes [img, slot] and [img, slot] becomes [img, img2, slot]. It then shows the image grid
     * and hides the video grid. A null path only shows the failure toast.
     */
    private void getImageToView(String path) {
        try {
            if (path != null) {
                addImgPath = path;
                if (addImgPath != null) {
                    mImgList.remove(mImgList.size() - 1);
                    ImgBean imgBean = new ImgBean();
                    imgBean.setFlag(true);
                    imgBean.setPath(addImgPath);
                    mImgList.add(imgBean);
                    ImgBean imgBean1 = new ImgBean();
                    imgBean1.setFlag(false);
                    imgBean1.setPath("");
                    mImgList.add(imgBean1);
                    addimgAdapter.notifyDataSetChanged();
                }
                mGVKinds.setVisibility(View.VISIBLE);
                mGVShipin.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a frame and the duration in milliseconds from the file. Durations over 20000 ms, such
     * as 25000, are refused: nothing is added and the image grid shows again. Otherwise the entry
     * is appended after the placeholder with the frame and a time label, and the frame size is
     * kept for compression. Exceptions are printed and swallowed.
     */
    private void getShipinToView(String path) {
        try {
            if (path != null) {
                addShipinPath = path;
                if (addShipinPath != null) {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(addShipinPath);
                    bitmap = media.getFrameAtTime();// 取得视频第一帧图片
                    String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Milliseconds are turned into seconds before AppUtil's conversion, so 15300
                    // becomes 15.3.
                    shipinduration = AppUtil.changeDoubleToInt(duration != null ? Double.parseDouble(duration) / 1000 : 0);
                    media.release();
                    if (Double.parseDouble(duration) > 20000) {
                        showToast("视频最大添加20s!请重新录制视频！");
                        mGVKinds.setVisibility(View.VISIBLE);
                        mGVShipin.setVisibility(View.GONE);
                        return;
                    }
                    ImgBean imgBean = new ImgBean();
                    imgBean.setFlag(true);
                    imgBean.setPath(addShipinPath);
                    imgBean.setShipin(bitmap);
                    cWidth = bitmap.getWidth();
                    cHeight = bitmap.getHeight();
                    imgBean.setTime(AppUtil.getTime(shipinduration) + "");
                    mShipinList.add(imgBean);
                    addshipinAdapter.notifyDataSetChanged();
                }
                mGVKinds.setVisibility(View.GONE);
                mGVShipin.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 选择添加视频权限
     */
    private void showPopueWindowShipin() {
        // Video source popup, laid out and dimmed like the others. The album button picks a video
        // with request code 3, and the camera button records one through videoMethod with request
        // code 2.
        View view = View.inflate(this, R.layout.popupwindow_camerashipin_need, null);

        Button btn_pop_album = (Button) view.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        //拿到屏幕宽高
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels * 1 / 3;
        final PopupWindow popupWindow = new PopupWindow(view, width, height);

        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //顶上按钮
        btn_pop_album.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //跳到选择界面
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, VIDEO_REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                videoMethod();
                popupWindow.dismiss();
            }
        });
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //为popupwindow弹出时背景半透明做预备工作
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        //弹出的时候背景半透明动画
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void videoMethod() {
        // Records with request code 2, which onActivityResult handles as REQUEST_CODE_TAKE_VIDEO
        // under RESULT_OK.
        takevideoCamera(REQUEST_CODE_TAKE_VIDEO);
    }

    /**
     * 拍摄视频
     */
    private void takevideoCamera(int CODE) {
        // Output-file handling matches takeCamera, using the .mp4 made by createvideoFile.
        Intent it = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks the recorder for high quality, and the 20-second limit matches the 20000
        // ms check in getShipinToView.
        it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        it.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        if (it.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = createvideoFile();
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                    it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity,
                            "com.renrano.communityuser.FileProvider", photoFile));
                } else {
                    it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            }
        }
        startActivityForResult(it, CODE);
    }

    /*
     * 创建用于录像的视频文件
     */
    private File createvideoFile() {
        // Same as createImageFile, but with an mp4_ prefix and a .mp4 suffix, storing the path in
        // mCurrentvideoPhotoPath.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File image = null;
        try {
            image = File.createTempFile(generatevideoFileName(), ".mp4", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image != null) {
            mCurrentvideoPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    public static String generatevideoFileName() {
        String fileName = "mp4_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        return fileName;
    }

    private void loadData(int position) {
        // Runs a LoadData for the current state behind a progress dialog, and position becomes the
        // shared index of the file to upload. Without network only a toast shows and the chain
        // stops.
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(position), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * 查询类型、上传文件与提交问题
     */
    class LoadData implements ThreadWithProgressDialogTask {
        /**
         * Server reply to the upload or post, read by OnTaskDone.
         */
        String json;

        public LoadData(int position) {
            // Writes the outer index field, so the task built most recently decides which file is
            // uploaded.
            index = position;
        }

        String data;

        @Override
        public boolean TaskMain() {
            // Picks the request by the outer state field, leaves the result in a field for
            // OnTaskDone, and returns true in every case.
            if (state == 0) {
                thingAnswerTypeModelsList = CMApplication.cRequest.getOpinionType(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"));
            } else if (state == 1) {
                json = CMApplication.cRequest.UploadFile(allfiles.get(index), CMApplication.preferences.getString("token"));
            } else if (state == 2) {
                json = CMApplication.cRequest.UploadFileOther(allfiles.get(index), CMApplication.preferences.getString("token"));
            } else if (state == 3) {
                json = CMApplication.cRequest.postThingAnswer(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"),
                        id, imgUrls, videoUrl, thumbImgUrls, et_remark.getText().toString());
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // LoadDialog is dismissed first; branches that go on call LoadDialog.show or
                // loadData again.
                LoadDialog.dismiss(mActivity);
                if (state == 0) {
                    mAbPullListView.setVisibility(View.VISIBLE);
                    // The first returned type becomes the default and its answers are loaded. With
                    // no types, the list is shown empty and no list task is built.
                    if (thingAnswerTypeModelsList.size() > 0) {
                        id = thingAnswerTypeModelsList.get(0).getOpinionTypeId();
                        name = thingAnswerTypeModelsList.get(0).getOpinionTypeName();
                        tv_type.setText(name);
                        LoadDialog.show(mActivity);
                        refreshListView();
                        getRefreshData();
                        getMoreList();
                        mAbTaskQueue.execute(item1);
                    }
                } else if (state == 1) {//上传文件结果   重新调用
                    if (json == null || json.equals("")) {
                        showToast("亲，没有数据哦");
                    } else {
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        String data = new JSONObject(json).optString("data");
                        // Code 201 counts as success. Each reply's fullPath and thumbImagePath are
                        // appended with a trailing comma, and after the last file the final comma
                        // is cut before the post. For example, two files give a, then a,b, and
                        // then a,b before state 3. Otherwise the next index is uploaded.
                        if (code.equals("201")) {
                            String imgUrl = new JSONObject(data).optString("fullPath");
                            String thumbUrl = new JSONObject(data).optString("thumbImagePath");
                            imgUrls += imgUrl + ",";
                            thumbImgUrls += thumbUrl + ",";
                            if (index == allfiles.size() - 1) {
                                imgUrls = imgUrls.substring(0, imgUrls.length() - 1);
                                thumbImgUrls = thumbImgUrls.substring(0, thumbImgUrls.length() - 1);
                                state = 3;
                                loadData(0);
                            } else {
                                state = 1;
                                loadData(index + 1);
                            }
                        } else {
                            // Any other code shows the server message and ends the chain; the next
                            // submit starts over.
                            showToast(message);
                        }
                    }
                } else if (state == 2) {//上传文件结果   重新调用
                    if (json == null || json.equals("")) {
                        showToast("亲，没有数据哦");
                    } else {
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        String data = new JSONObject(json).optString("data");
                        if (code.equals("201")) {
                            // The data string of the video reply is used as it is for videoUrl.
                            videoUrl = data;
                            state = 3;
                            loadData(0);
                        } else {
                            showToast(message);
                        }
                    }
                } else if (state == 3) {//提交问题结果
                    if (json == null || json.equals("")) {
                        showToast("亲，没有数据哦");
                    } else {
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        String data = new JSONObject(json).optString("data");
                        if (code.equals("201")) {
                            showToast(message);
                            // On success the flag SpeakFragment.first is set to 0 and the screen
                            // closes.
                            SpeakFragment.first = 0;
                            finish();
                        } else if (code.equals("403")) {
                            // Code 403 calls showPopueWindowHouse instead of showing the message.
                            showPopueWindowHouse();
                        } else {
                            showToast(message);
                        }
                    }
                }
            } catch (Exception e) {
                // JSON parse errors land here and are only printed; the dialog has already been
                // dismissed.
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
     * Position in allfiles of the file being uploaded; the LoadData constructor writes it, and
     * TaskMain and OnTaskDone read it.
     */
    int index = 0;

    /**
     * Video压缩异步类
     */
    class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Context handed to SiliCompressor.
         */
        Context mContext;

        public VideoCompressAsyncTask(Context context) {
            mContext = context;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... paths) {
            // paths[0] is the source video and paths[1] the output directory. The size arguments
            // are cHeight/1.2 and then cWidth/1.2, cut to int, so a frame with cWidth 1280 and
            // cHeight 720 gives 600 and 1066, with 5000000 as the bitrate argument. Any exception
            // yields null.
            String filePath = null;
            try {
                filePath = SiliCompressor.with(mContext).compressVideo(paths[0], paths[1],
                        (int) ((double) cHeight / (double) 1.2), (int) ((double) cWidth / (double) 1.2), 5000000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filePath;

        }


        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            // onPostExecute runs on the main thread, so it can touch the views. On failure the
            // loading dialog closes and nothing is uploaded; on success the file is queued and the
            // state 2 upload starts.
            if (compressedFilePath == null) {
                LoadDialog.dismiss(mActivity);
                return;
            }
            File imageFile = new File(compressedFilePath);
            allfiles.add(imageFile);
            state = 2;
            loadData(0);
            Log.i("Silicompressor", "Path: " + compressedFilePath);
        }
    }

    /**
     * A what == 1 message refreshes the answer adapter, so it needs mAdapter to be set, which
     * first happens when an answer fetch completes.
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
