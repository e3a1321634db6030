/*
 * Builds the home tab. onCreateView inflates the layout into the inherited field v, and initViews,
 * initEvents and initActions chain to look up views and wire clicks. Every onResume redraws the
 * community name and the pinned menu from stored preferences. When the network is up, LoadData
 * then fetches the home models, the online feed and the unread count, and fills the ticker, both
 * lists and the badge. The badge lives in MainActivity's static tv, which initViews points at this
 * layout's view.
 */
package com.renrano.communityuser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrano.communityuser.BaseFragment;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityActivityHomesListAdapter;
import com.renrano.communityuser.adapter.CommunityHomeAnnouncementAdapter;
import com.renrano.communityuser.adapter.CommunityJianmeiHomeListAdapter;
import com.renrano.communityuser.adapter.MoreListAdapter;
import com.renrano.communityuser.bean.HomeModels;
import com.renrano.communityuser.bean.InterestolBean;
import com.renrano.communityuser.bean.MenuBean;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.parser.CommRequest;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.ui.CommunityCityActivity;
import com.renrano.communityuser.ui.CommunityGroupBuyListActivity;
import com.renrano.communityuser.ui.CommunityJianmeiActivity;
import com.renrano.communityuser.ui.CommunityMatchmakerActivity;
import com.renrano.communityuser.ui.CommunityMeReporterActivity;
import com.renrano.communityuser.ui.CommunityNoticeActivity;
import com.renrano.communityuser.ui.CommunityToutiaoActivity;
import com.renrano.communityuser.ui.CommunityVisitorActivity;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.ui.MoreActivity;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.AppListView;
import com.renrano.communityuser.view.LimitScrollerView;

import org.json.JSONObject;

import java.util.List;

/**
 * The home page: community switcher, notice centre with its unread badge, announcement ticker,
 * the pinned menu with "更多", the home activities and the online feed.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView tv_community;
    private LimitScrollerView limitScroll;
    private AppGridView gv;
    private AppListView lv_activity, lv_online;
    private List<MenuBean> menuBeans;
    /**
     * homeModels, onlineList and unRead are written by LoadData.TaskMain and read by OnTaskDone;
     * they are the only channel between those two steps.
     */
    private HomeModels homeModels;
    private List<InterestolBean> onlineList;
    private String unRead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initViews, so the view lookups it makes have an inflated layout to
        // search.
        v = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        tv_community = (TextView) findViewById(R.id.tv_community);
        // The badge view is shared through a static field. OnTaskDone writes into it, and it is
        // reassigned each time this layout is inflated.
        MainActivity.tv = (TextView) findViewById(R.id.tv);
        limitScroll = (LimitScrollerView) findViewById(R.id.limitScroll);
        gv = (AppGridView) findViewById(R.id.gv);
        lv_activity = (AppListView) findViewById(R.id.lv_activity);
        lv_online = (AppListView) findViewById(R.id.lv_online);
        initEvents();
    }

    @Override
    protected void initEvents() {
        // Every id here must exist in fragment_home, because findViewById(id) is dereferenced at
        // once; a missing id throws NullPointerException.
        int[] entries = {R.id.tv_community, R.id.rl_notice, R.id.tv_jianmei, R.id.tv_toutiao, R.id.tv_groupbuy_list,
                R.id.tv_matchmaker, R.id.tv_visitor, R.id.tv_reporter};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
        gv.setOnItemClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
    }

    @Override
    public void onResume() {
        super.onResume();
        String communityName = CMApplication.preferences.getString("communityName");
        // An empty stored name means no community has been chosen yet, so the prompt is shown
        // instead.
        tv_community.setText("".equals(communityName) ? "选择社区" : communityName);
        // MoreActivity edits the pinned menu, so it is read again each time.
        String menujson1 = CMApplication.preferences.getString("menujson1");
        // When the stored menu is empty, MoreActivity's default JSON is used instead. The parsed
        // list is rebuilt on every resume, so the tile added below is never stored back.
        menuBeans = new Gson().fromJson("".equals(menujson1) ? MoreActivity.menujson1 : menujson1, new TypeToken<List<MenuBean>>() {}.getType());
        // The extra tile carries id "16", which onItemClick passes to MoreActivity.toPage like any
        // other menu id. Because it is appended after parsing, it is always the last cell.
        MenuBean more = new MenuBean();
        more.setId("16");
        more.setTitle("更多");
        more.setImg("icon_more");
        menuBeans.add(more);
        gv.setAdapter(new MoreListAdapter(menuBeans, getActivity(), 0));
        // Without a network nothing is fetched, and the ticker and lists keep whatever they showed
        // before.
        if (AbAppUtil.isNetworkAvailable(getActivity())) {
            new ThreadWithProgressDialog().Run(getActivity(), new LoadData(), "亲，正在努力加载...");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes menuBeans directly, which lines up because the adapter was built from
        // that same list.
        MoreActivity.toPage(getActivity(), menuBeans.get(position).getId());
    }

    @Override
    public void onClick(View view) {
        Class<?> screen = null;
        switch (view.getId()) {
            case R.id.tv_community:
                Intent intent = new Intent(getActivity(), CommunityCityActivity.class);
                intent.putExtra("city", "1");
                startActivity(intent);
                // Choosing a community returns early, so it is the only entry that opens without a
                // token.
                return;
            case R.id.rl_notice:
                screen = CommunityNoticeActivity.class;
                break;
            case R.id.tv_jianmei:
                screen = CommunityJianmeiActivity.class;
                break;
            case R.id.tv_toutiao:
                screen = CommunityToutiaoActivity.class;
                break;
            case R.id.tv_groupbuy_list:
                screen = CommunityGroupBuyListActivity.class;
                break;
            case R.id.tv_matchmaker:
                screen = CommunityMatchmakerActivity.class;
                break;
            case R.id.tv_visitor:
                screen = CommunityVisitorActivity.class;
                break;
            case R.id.tv_reporter:
                screen = CommunityMeReporterActivity.class;
                break;
        }
        // Every other entry needs a login: with an empty token, the chosen screen is replaced by
        // LoginActivity.
        if ("".equals(CMApplication.preferences.getString("token"))) {
            screen = LoginActivity.class;
        }
        startActivity(new Intent(getActivity(), screen));
    }

    /**
     * A task for ThreadWithProgressDialog: TaskMain makes the three requests and OnTaskDone
     * applies the results to the views.
     */
    class LoadData implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            String token = CMApplication.preferences.getString("token");
            String communityId = CMApplication.preferences.getString("communityId");
            homeModels = CMApplication.cRequest.getHomepage(token, communityId);
            onlineList = CMApplication.cRequest.getHomepageOnline(token, communityId, "0", "3");
            // Without a token no unread request is made, and the empty unRead is treated as zero
            // in OnTaskDone.
            unRead = "".equals(token) ? "" : CMApplication.cRequest.getHomepageUnRead(token);
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            // The fragment may have been detached while the requests ran. With no activity there
            // is nothing to build adapters with, so the results are dropped.
            if (getActivity() == null) {
                return true;
            }
            // If the home request fails, the ticker and the activity list keep their old contents,
            // while the online list is replaced regardless.
            if (homeModels != null) {
                limitScroll.setDataAdapter(new CommunityHomeAnnouncementAdapter(homeModels.getAnnouncement(), getActivity()));
                limitScroll.startScroll();
                lv_activity.setAdapter(new CommunityActivityHomesListAdapter(homeModels.getActivity(), getActivity()));
            }
            lv_online.setAdapter(new CommunityJianmeiHomeListAdapter(onlineList, getActivity()));
            int count = 0;
            try {
                // The count is taken only from a response whose code is "200". The text that
                // CommRequest.getJsonData extracts is parsed as an integer, and any parse failure
                // leaves count at 0; for example, "abc" gives 0.
                if (!"".equals(unRead) && "200".equals(new JSONObject(unRead).optString("code"))) {
                    count = Integer.parseInt(CommRequest.getJsonData(unRead));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A count of 0 hides the badge, while 5 shows "5".
            MainActivity.tv.setText(count + "");
            MainActivity.tv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }
}
