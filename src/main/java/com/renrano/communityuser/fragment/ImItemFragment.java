/*
 * Shows one interest circle: a header with its name, introduction and picture, plus either a join
 * panel or an entry into its group chat, above a paged list of its posts. onResume reads the
 * circle id, index and name from the arguments and uses the static nochange flag, which is set
 * elsewhere, to choose one of three paths: reuse the header and list cached in preferences, patch
 * one adapter row, or reload. Background work runs through LoadData, and the shared state field
 * picks what it does: 1 loads the header, 2 joins the group, and 5 refreshes the stored group list
 * and then falls back to 1. The post list comes from two AbTaskItem jobs, item1 for the first page
 * and item2 for the next one, and content(0) must build both before the pull listener can run
 * them. Headers and lists are cached in preferences under keys suffixed with the circle id.
 */
package com.renrano.communityuser.fragment;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseFragment;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityInterestolListAdapter;
import com.renrano.communityuser.bean.ImBean;
import com.renrano.communityuser.bean.InterestolBean;
import com.renrano.communityuser.bean.InterestolTypeModels;
import com.renrano.communityuser.bean.InterestolTypesModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.task.AbTaskItem;
import com.renrano.communityuser.task.AbTaskListener;
import com.renrano.communityuser.task.AbTaskQueue;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AbOnListViewListener;
import com.renrano.communityuser.view.AbPullListView;
import com.renrano.communityuser.view.RCRelativeLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImItemFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private AbPullListView mAbPullListView;
    private CommunityInterestolListAdapter mAdapter;
    private AbTaskQueue mAbTaskQueue = null;
    /**
     * Offset sent as the page parameter. Load-more advances it by pageSize (0, 2, 4, ...), and it
     * steps back when a page comes back empty.
     */
    private int currentPage = 0;
    /**
     * Number of posts requested per call; it is also the step by which currentPage moves.
     */
    private int pageSize = 2;
    /**
     * Latest page as returned by the server. It is cleared once its items are copied into
     * mNewsList, and it can be null after a request or a cache read.
     */
    private List<InterestolBean> mList = new ArrayList<>();
    /**
     * Rows the adapter shows. A first-page load resets it and load-more appends to it.
     */
    private List<InterestolBean> mNewsList = new ArrayList<>();
    private String id;//兴趣圈ID
    private String name;//兴趣圈名称
    /**
     * 1 loads the header, 2 posts a join request, 5 fetches the user's group list; LoadData
     * branches on this value.
     */
    private int state = 0;//状态
    private ArrayList<InterestolBean> mNewsInterestolBean = new ArrayList<>();
    private InterestolBean interestolBean;
    private InterestolTypesModels interestolTypesModels;
    private List<InterestolTypeModels> modelsList = new ArrayList<>();
    private TextView tv_introduction1;
    private LinearLayout ll_no;
    /**
     * Read in onResume: 0 means a normal load, 2 patches row mindex with num and numStr when id1
     * equals this circle, and 3 forces a reload. Both 2 and 3 reset it to 0 once handled.
     */
    public static int nochange = 0;
    public static int mindex = 0;
    public static String num = "0";
    public static String id1 = "";
    public static String numStr = "";
    /**
     * Handler that other code can post to; a message with what == 1 refreshes the adapter.
     */
    public UpdateFavorableUI updateUI;
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .build();
    private FrameLayout fl;
    private RelativeLayout rl;
    private TextView tv_title;
    private TextView tv_introduction;
    private TextView tv_add;
    private TextView tv_title1;
    private ImageView img1;
    private ImageView img;

    private View headerView;
    String[] names = new String[]{};
    String[] ids = new String[]{};
    RCRelativeLayout layout;
    int isView = 0;
    /**
     * Comma-joined ids of circles whose header has already been fetched, kept in preferences under
     * "ids1". Each id is appended with a trailing comma after its first fetch, for example
     * "12,15,".
     */
    String ids1 = "";//用于防止重复请求
    /**
     * When 1, TaskMain fetches the header from the server even if it is cached; contentlist sets
     * it back to 0.
     */
    int change = 0;//是否刷新
    /**
     * Built by getRefreshData and getMoreList inside content(0), so they are null until the first
     * server load.
     */
    AbTaskItem item1, item2;
    /**
     * Position taken from the arguments and passed to ImFragment.updateName when the chat is
     * opened.
     */
    int index = 0;
    private List<ImBean> mImList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated into the inherited v before initViews, which finds lv_main through
        // findViewById.
        v = inflater.inflate(R.layout.fragment_imitem, container, false);
        mAbTaskQueue = AbTaskQueue.getInstance();
        updateUI = new UpdateFavorableUI();
        initViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        mAbPullListView = (AbPullListView) findViewById(R.id.lv_main);
        // The header holds every circle widget except the list itself, so the widgets are looked
        // up in headerView.
        headerView = getLayoutInflater().inflate(R.layout.layout_im_item, null);
        ll_no = (LinearLayout) headerView.findViewById(R.id.ll_no);
        rl = (RelativeLayout) headerView.findViewById(R.id.rl);
        fl = (FrameLayout) headerView.findViewById(R.id.fl);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_introduction = (TextView) headerView.findViewById(R.id.tv_introduction);
        tv_title1 = (TextView) headerView.findViewById(R.id.tv_title1);
        tv_introduction1 = (TextView) headerView.findViewById(R.id.tv_introduction1);
        tv_add = (TextView) headerView.findViewById(R.id.tv_add);
        img = (ImageView) headerView.findViewById(R.id.img);
        img1 = (ImageView) headerView.findViewById(R.id.img1);
        layout = (RCRelativeLayout) headerView.findViewById(R.id.rc_layout);
        mAbPullListView.addHeaderView(headerView);
        mAbPullListView.setPullRefreshEnable(true);
        mAbPullListView.setPullLoadEnable(true);
        mAbPullListView.setSourceFlag(true);
        // Kept hidden until contentlist or the empty-state branch of content makes it visible.
        mAbPullListView.setVisibility(View.GONE);
        // initViews calls initEvents, which calls initActions, so listeners are attached right
        // after the views exist.
        initEvents();
    }

    @Override
    protected void initActions() {

    }

    @Override
    protected void initEvents() {
        mAbPullListView.setOnScrollListener(this);
        mAbPullListView.setOnItemClickListener(this);
        tv_add.setOnClickListener(this);
        rl.setOnClickListener(this);
        initActions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                // State 2 makes TaskMain send postGroup; OnTaskDone then reads the reply code.
                state = 2;
                loadData();
                break;
            case R.id.rl:

                //加入im的会话
                MainActivity.item = 1;
                // Without a group id, the click only sets MainActivity.item.
                if (interestolBean.getGroupId() != null) {
                    // Registers the signed-in user, built from the stored user id, name and head
                    // image, as both the cached and the current chat user.
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(CMApplication.preferences.getString("userid"), CMApplication.preferences.getString("name"), Uri.parse(AbConstant.BASEIMG_URL + CMApplication.preferences.getString("imghead"))));
                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(CMApplication.preferences.getString("userid"), CMApplication.preferences.getString("name"), Uri.parse(AbConstant.BASEIMG_URL + CMApplication.preferences.getString("imghead"))));
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    // The group is cached with the circle name and the user's own head image as
                    // its picture.
                    RongIM.getInstance().refreshGroupInfoCache(new Group(interestolBean.getGroupId(), name, Uri.parse(AbConstant.BASEIMG_URL + CMApplication.preferences.getString("imghead"))));
                    // 启动群聊会话界面。
                    RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.GROUP, interestolBean.getGroupId(), name);
                    // The stored group list is walked after the chat opens. The entry whose
                    // targetId equals this group id gets num set to 0, ImFragment is notified
                    // through updateName(index), and the whole list is written back.
                    String json = CMApplication.preferences.getString("imBeanJson");
                    List<ImBean> imBeen = new Gson().fromJson(json, new TypeToken<List<ImBean>>() {
                    }.getType());
                    if (imBeen != null) {
                        for (ImBean imBean : imBeen) {
                            if (imBean.getTargetId().equals(interestolBean.getGroupId())) {
                                imBean.setNum(0);
                                ImFragment.updateName(index);
                            }
                        }
                        CMApplication.preferences.saveString("imBeanJson", new Gson().toJson(imBeen));
                    }
                    CMApplication.preferences.saveString("interestTypeId", id);
                }
                break;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // id, index and name are read from the arguments again on every resume.
        Bundle bundle = getArguments();
        id = bundle.getString("id");
        index = bundle.getInt("index");
        name = bundle.getString("name");
        ids1 = CMApplication.preferences.getString("ids1");
        if (nochange == 0) {
            // Cached path: this id appears in ids1 and a header bean is already in memory.
            // content(1) then renders from preferences without any request; for example, id "15"
            // with ids1 "12,15,".
            if (ids1.contains(id) && interestolBean != null) {
                String json = CMApplication.preferences.getString("interestolBean" + id);
                interestolBean = new Gson().fromJson(json, InterestolBean.class);
                content(1);
            } else {
                state = 1;
                loadData();
            }
        } else if (nochange == 2) {
            if (id.equals(id1)) {
                mAdapter.change(mindex, num, numStr);
                nochange = 0;
            }
        } else if (nochange == 3) {
            change = 1;
            state = 1;
            loadData();
            nochange = 0;
        }
    }

    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(getActivity())) {
            ThreadWithProgressDialog dialog = new ThreadWithProgressDialog();
            // Nothing runs when the network is unavailable. When the header is already cached, the
            // dialog gets "0" in place of the loading text.
            dialog.Run(getActivity(), new LoadData(), ids1.contains(id) && interestolBean != null ? "0" : "亲，正在努力加载...");
        }
    }

    /**
     * 内容
     */
    private void content(int mode) {
        // The bean is saved before the null check, so a null bean is stored as Gson's "null".
        CMApplication.preferences.saveString("interestolBean" + id, new Gson().toJson(interestolBean));
        if (interestolBean != null) {
            // An alreadyAddGroup value of "0" shows the join panel fl. Any other value shows rl,
            // which opens the group chat.
            if ("0".equals(interestolBean.getAlreadyAddGroup())) {
                rl.setVisibility(View.GONE);
                fl.setVisibility(View.VISIBLE);
            } else {
                rl.setVisibility(View.VISIBLE);
                fl.setVisibility(View.GONE);
            }
            tv_title.setText(name);
            tv_title1.setText(name);
            tv_introduction.setText(interestolBean.getIntroduction());
            tv_introduction1.setText(interestolBean.getIntroduction());
            // Eight characters before the extension are dropped. For example,
            // "img/pic12345678.jpg" has its dot at index 15, so substring(0, 7) + ".jpg" gives
            // "img/pic.jpg". The URL needs a dot with at least eight characters before it, or
            // substring throws.
            String suffix = interestolBean.getImgUrl().substring(interestolBean.getImgUrl().lastIndexOf("."));
            String imgPath = interestolBean.getImgUrl().substring(0, interestolBean.getImgUrl().lastIndexOf(".") - 8) + suffix;
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + imgPath, img, mOptions);
            ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + imgPath, img1, mOptions);
            layout.setRadius(20);
            // Mode 0 wires the pull listener, builds both jobs and loads page 0 from the server.
            // Mode 1 shows the list cached under "interestol2Bean" + id.
            if (mode == 0) {
                refreshListView();
                getRefreshData();
                getMoreList();
                mAbTaskQueue.execute(item1);
            } else {
                String json = CMApplication.preferences.getString("interestol2Bean" + id);
                mList = new Gson().fromJson(json, new TypeToken<List<InterestolBean>>() {
                }.getType());
                contentlist();
            }
        } else {
            // No header: one placeholder row with id "-1" is shown, load-more is turned off and
            // the empty panel ll_no appears.
            InterestolBean interestolBeanno = new InterestolBean();
            interestolBeanno.setId("-1");
            mList.add(interestolBeanno);
            mAdapter = new CommunityInterestolListAdapter(mList, getActivity(), 2, id);
            mAbPullListView.setAdapter(mAdapter);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mAbPullListView.setPullLoadEnable(false);
            ll_no.setVisibility(View.VISIBLE);
            mAbPullListView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshListView() {
        mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh forces a fresh first page and marks the load as a refresh
                // until contentlist clears the flag.
                change = 1;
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
                // The offset goes back to 0 before the request, so a refresh always starts from
                // the first page.
                currentPage = 0;
                // Sends the token, community id, circle id, offset and page size, all as strings.
                mList = CMApplication.cRequest.getInterestol(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), id, currentPage + "", pageSize + "");

            }

            @Override
            public void update() {
                contentlist();
            }
        };

    }

    private void contentlist() {
        mNewsList.clear();
        // The page is cached as JSON here, before the mList.clear() further down, so the cache
        // holds the full page.
        CMApplication.preferences.saveString("interestol2Bean" + id, new Gson().toJson(mList));
        mAbPullListView.setVisibility(View.VISIBLE);
        // Closes the loading dialog here whether or not the page had posts.
        LoadDialog.dismiss(getActivity());
        if (mList != null && mList.size() > 0) {
            ll_no.setVisibility(View.GONE);
            mNewsList.addAll(mList);
            mAdapter = new CommunityInterestolListAdapter(mNewsList, getActivity(), 2, id);
            mAbPullListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // mList is cleared only after its items are copied, so mNewsList keeps them.
            mList.clear();
        } else {
            // A fresh list is created because mList may be null here.
            mList = new ArrayList<>();
            InterestolBean interestolBeanno = new InterestolBean();
            interestolBeanno.setId("-1");
            mList.add(interestolBeanno);
            mAdapter = new CommunityInterestolListAdapter(mList, getActivity(), 2, id);
            mAbPullListView.setAdapter(mAdapter);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            ll_no.setVisibility(View.VISIBLE);
        }
        change = 0;
        // Ends the pull-to-refresh animation started by onRefresh.
        mAbPullListView.stopRefresh();
    }

    /**
     * 获取更多列表
     */
    private void getMoreList() {
        item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {

            @Override
            public void get() {
                // The offset moves on by pageSize; with pageSize 2, the first load-more asks for
                // offset 2.
                currentPage = currentPage + pageSize;
                mList = CMApplication.cRequest.getInterestol(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), id, currentPage + "", pageSize + "");
                // An empty or null page undoes the step, so the next load-more asks for the same
                // offset again.
                if (mList == null || mList.size() == 0) {
                    currentPage = currentPage - pageSize;
                }

            }

            @Override
            public void update() {
                LoadDialog.dismiss(getActivity());
                if (mList != null && mList.size() > 0) {
                    mNewsList.addAll(mList);
                    mAdapter = new CommunityInterestolListAdapter(mNewsList, getActivity(), 2, id);
                    mAbPullListView.setAdapter(mAdapter);
                    // Scrolls the list to position currentPage, for example position 2 after the
                    // first load-more.
                    mAbPullListView.setSelection(currentPage);
                    mAdapter.notifyDataSetChanged();
                    mList.clear();
                } else if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mAbPullListView.stopLoadMore();
            }
        };
    }

    /**
     * 数据处理
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String json;
        String data;

        @Override
        public boolean TaskMain() {

            // For state 1, a cached circle is fetched again only when change == 1; otherwise it is
            // read from preferences. An uncached circle is fetched and its id is added to ids1.
            if (state == 1) {
                if (ids1.contains(id) && interestolBean != null) {
                    if (change == 1) {
                        interestolBean = CMApplication.cRequest.getInterestolTypeView(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), id);
                    } else {
                        String json = CMApplication.preferences.getString("interestolBean" + id);
                        interestolBean = new Gson().fromJson(json, InterestolBean.class);
                    }
                } else {
                    interestolBean = CMApplication.cRequest.getInterestolTypeView(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), id);
                    // The id is recorded with a trailing comma and saved, so later resumes take
                    // the cached path.
                    ids1 += id + ",";
                    CMApplication.preferences.saveString("ids1", ids1);
                }
            } else if (state == 2) {
                json = CMApplication.cRequest.postGroup(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), id);
            } else if (state == 5) {
                mImList = CMApplication.cRequest.getGroup(CMApplication.preferences.getString("token"));
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            // Any exception while parsing or rendering is printed and not rethrown.
            try {
                if (state == 1) {
                    content(0);
                } else if (state == 2) {
                    String message = new JSONObject(json).optString("message");
                    String code = new JSONObject(json).optString("code");
                    data = new JSONObject(json).optString("data");
                    // Code "201" starts state 5 to refresh the stored group list; the server
                    // message is shown as a toast in both branches.
                    if (code.equals("201")) {
                        state = 5;
                        loadData();
                        showToast(message);
                    } else {
                        showToast(message);
                    }
                } else if (state == 5) {
                    if (mImList != null && mImList.size() > 0) {
                        for (ImBean imBeen : mImList) {
                            // Copies groupId into targetId, because onClick matches stored entries
                            // by targetId.
                            imBeen.setTargetId(imBeen.getGroupId());
                        }
                        CMApplication.preferences.saveString("imBeanJson", new Gson().toJson(mImList));
                    }

                    // After the group list is stored, the header is fetched from the server again,
                    // so the new alreadyAddGroup value swaps the join panel for the chat entry.
                    change = 1;
                    state = 1;
                    loadData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            // Returning false here is the whole response to a dismissed dialog.
            return false;
        }
    }

    public class UpdateFavorableUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled; it redraws the current adapter rows.
            if (msg.what == 1) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 判断点击的是否是ListView子控件
        switch (parent.getId()) {
            // Clicks on rows of lv_main trigger no action here.
            case R.id.lv_main:
                break;

        }
    }

    public int firstVisible = 0, visibleCount = 0, totalCount = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The total is passed on every call, but the other counters are stored only when the first
        // visible row changes.
        mAbPullListView.setTotalItemCount(totalItemCount);
        if (firstVisible == firstVisibleItem)
            return;

        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
        totalCount = totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:         //0空闲
                Log.e("videoTest", "SCROLL_STATE_IDLE");
                break;
            case SCROLL_STATE_TOUCH_SCROLL: //1触摸滑动
                Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");
                break;
            case SCROLL_STATE_FLING:        //2惯性滑动
                Log.e("videoTest", "SCROLL_STATE_FLING");
                break;
        }
    }

    /**
     * 控制视频播放
     *
     * @param view
     */
    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount + "totalCount =  " + totalCount);
        // Checks each visible child in order and skips any child without a visible video player.
        for (int i = 0; i < visibleCount; i++) {
            if (view == null || view.getChildAt(i) == null || view.getChildAt(i).findViewById(R.id.videoplayer) == null || view.getChildAt(i).findViewById(R.id.videoplayer).getVisibility() != View.VISIBLE)
                continue;
            JCVideoPlayerStandard videoHeadView = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
            Rect rect = new Rect();
            videoHeadView.getLocalVisibleRect(rect);
            int videoheight = videoHeadView.getHeight();
            Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
            //如果视频完全可见,则自动开始播放
            if (rect.top == 0 && rect.bottom == videoheight) {
                // Playback starts only when currentState is 0 or 7, but the method returns at the
                // first fully visible player whatever its state.
                if (videoHeadView.currentState == 0 || videoHeadView.currentState == 7) {
                    Log.e("videoTest", videoHeadView.currentState + "======================performClick======================");
                    videoHeadView.startButton.performClick();
                    CMApplication.purseApp.VideoPlaying = videoHeadView;
                }
                return;
            }
        }
        //没有完全可见的视频时释放所有播放器
        Log.e("videoTest", "======================releaseAllVideos=====================");
        // Reached only when no player is fully visible; all players are released and the
        // application's current player is cleared.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases any playing video when the fragment stops and clears the application's
        // reference to it.
        JCVideoPlayer.releaseAllVideos();
        CMApplication.purseApp.VideoPlaying = null;
    }


}
