/*
 * Lists the yellow-page entries for one category, whose id and name arrive as intent extras. Each
 * time the screen resumes with network available, it hides the list and calls loadingData. The
 * loaddata task then replaces mList with the result of getYellowpageById, and OnTaskDone either
 * builds a fresh CommunityYellowPageViewListAdapter or shows the ll_no empty state. Tapping a row
 * opens CommunityYellowPageTypeViewActivity with that entry's id and the category name.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityYellowPageViewListAdapter;
import com.renrano.communityuser.bean.YellowPageModels;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityYellowPageViewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static CommunityYellowPageViewActivity mActivity;

    private LinearLayout back_layout,ll_net;

    private TextView title_name;

    private ListView mListView;
    /**
     * Each load replaces this list rather than adding to it, and the new list is handed to the
     * adapter; onItemClick indexes into it by row position, so it has to stay the same list the
     * adapter shows.
     */
    private List<YellowPageModels> mList = new ArrayList<>();
    private CommunityYellowPageViewListAdapter mAdapter;
    private String json;

    private LinearLayout ll_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_community_yellowpageview);

        mActivity = this;
        // Turns on hardware acceleration for this activity's window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initViews();
    }

    @Override
    protected void initViews() {


        ll_net = findViewById(R.id.ll_net);
        back_layout = findViewById(R.id.back_layout);
        title_name = findViewById(R.id.title_name);
        mListView = findViewById(R.id.lv_main);
        ll_no = findViewById(R.id.ll_no);
        initEvents();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initEvents() {


        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {

        // The title comes straight from the "name" extra that the caller passed in.
        title_name.setText(getIntent().getStringExtra("name"));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // inspectNet drives the banner first; if isNetworkAvailable then reports no network, the
        // banner is forced visible whatever inspectNet returned.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }

        if (AbAppUtil.isNetworkAvailable(this) == true) {
            // The list is hidden until OnTaskDone shows it again. Because this runs on every
            // resume, coming back from the detail screen fetches the list again.
            mListView.setVisibility(View.GONE);
            loadingData();
        } else {
            ll_net.setVisibility(View.VISIBLE);
            showToast("请检查网络");
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.lv_main:
                Intent intent = new Intent(mActivity,CommunityYellowPageTypeViewActivity.class);
                // Row position i is used directly as an index into mList, which works because the
                // adapter was built from this same list; for example, tapping the third row sends
                // mList.get(2).getId().
                intent.putExtra("id",mList.get(i).getId());
                intent.putExtra("name",getIntent().getStringExtra("name"));
                startActivity(intent);
                break;
                default:
                    break;
        }
    }

    private void loadingData(){
        // This repeats the network check in onResume, so a toast is shown here only if the network
        // drops between the two calls.
        if (AbAppUtil.isNetworkAvailable(this) == true) {
            new ThreadWithProgressDialog().Run(mActivity, new loaddata(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    class loaddata implements ThreadWithProgressDialogTask {
        @Override
        public boolean TaskMain() {
            // Passes the stored token, the category "id" extra, the stored "lon" and "lat"
            // preferences and the fixed arguments "0", "10" and ""; the result may be null.
            mList = CMApplication.cRequest.getYellowpageById(
                    CMApplication.preferences.getString("token"),
                    getIntent().getStringExtra("id"),
                    CMApplication.preferences.getString("lon"),
                    CMApplication.preferences.getString("lat"),
                    "0","10","");
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                LoadDialog.dismiss(mActivity);

                mListView.setVisibility(View.VISIBLE);
                // A null result and an empty result are treated the same way: the empty-state view
                // is shown and the previous adapter is removed.
                if(mList!=null&&mList.size()!=0){
                    ll_no.setVisibility(View.GONE);
                    // A new adapter is created for every successful load instead of reusing the
                    // previous one.
                    mAdapter = new CommunityYellowPageViewListAdapter(mList, mActivity, 0);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else{
                    mListView.setAdapter(null);
                    ll_no.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // Exceptions are only printed; the list stays visible in whatever state it had
                // reached.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {

            return false;
        }

    }

}
