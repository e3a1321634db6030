/*
 * Loads a list of community service entries from the server and shows them as a single
 * horizontally sized grid row. It also offers shortcuts to the full category screen, a login-gated
 * 12345 screen and a voting screen. initViews hides the item area and starts LoadData. TaskMain
 * stores the result in partyBuildModels, and OnTaskDone reveals the item area and, when entries
 * exist, sizes the grid so that all of them fit in one row.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityPartybuildHomesListAdapter;
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppGridView;

import java.util.List;

import org.apache.http.util.TextUtils;

public class CommunityPartybuildHomeActivity extends BaseActivity implements View.OnClickListener {
    private CommunityPartybuildHomeActivity mActivity;
    private LinearLayout back_layout,ll_more;
    private TextView title_name;
    private LinearLayout ll1, ll_net,ll3,ll_item;
    private RelativeLayout rl;
    private AppGridView gvImg;
    private List<PartyBuildModels> partyBuildModels;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_partybuild_home);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        gvImg = (AppGridView) findViewById(R.id.gv_img);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll3 = (LinearLayout) findViewById(R.id.ll3);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        rl = (RelativeLayout) findViewById(R.id.rl);
        // Stays hidden until OnTaskDone runs. Without a network no task starts, so it stays
        // hidden.
        ll_item.setVisibility(View.GONE);
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        rl.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("党群服务");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.ll_more:
            case R.id.rl:
                // The "more" button and the header area open the same tabbed category screen.
                startActivity(new Intent(mActivity,CommunityPartybuildActivity.class));
                break;
            case R.id.ll1://党组织12345
                // An empty or missing token means no session, so the user is sent to login
                // instead.
                if(!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) startActivity(new Intent(mActivity,CommunityPartybuild12345Activity.class));
                else startActivity(new Intent(mActivity, LoginActivity.class));
                break;
            case R.id.ll3://民主投票
                startActivity(new Intent(mActivity,CommunityPartybuildVoteActivity.class));
                break;
        }
    }

    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity))
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        else showToast("亲，请检查您的网络设置");
    }

    class LoadData implements ThreadWithProgressDialogTask {
        String data, json;

        @Override
        public boolean TaskMain() {
            // Fetches the entries with the stored token and community id. The list may be null or
            // empty.
            partyBuildModels = CMApplication.cRequest.getPartybuildHome( CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // The area is shown even when the list is empty, but then the grid gets no
                // adapter.
                ll_item.setVisibility(View.VISIBLE);
                if (partyBuildModels!=null&&partyBuildModels.size()>0){
                    int len = partyBuildModels.size();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    float density = dm.density;
                    // The width gives each column 140 dp plus 4 dp, then adds 80 raw pixels. For
                    // example, 3 entries at density 2.0 give 3*144*2 + 80 = 944 px.
                    int gridviewWidth = (int) (len * ( 140+4) * density)+80;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    gvImg.setLayoutParams(params);
                    // Fixed column widths, no stretching and one column per entry keep every entry
                    // in a single row. The 20 px spacing is raw pixels, not dp.
                    gvImg.setColumnWidth((int) (140 * density));
                    gvImg.setHorizontalSpacing(20);
                    gvImg.setStretchMode(GridView.NO_STRETCH);
                    gvImg.setNumColumns(len);
                    gvImg.setAdapter(new CommunityPartybuildHomesListAdapter(partyBuildModels, mActivity,0));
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

    @Override
    protected void onResume() {
        super.onResume();
        // The offline banner is updated on every resume, independent of whether the load ran.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
