/*
 * Shows a screen with a back button and a share row and no list behaviour. onCreate sets the
 * layout, stores itself in the static mActivity, turns on hardware acceleration for the window,
 * then runs the initViews, initEvents, initActions chain. Back closes the screen, and the share
 * row calls the inherited showShare with fixed text.
 */
package com.renrano.communityuser.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.R;

/**
 * 到访登记
 */
public class CommunityVisitorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_visitor);
        mActivity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);//开启硬件加速
        initViews();
    }

    private ImageView back_layout;
    private LinearLayout ll_share;

    @Override
    protected void initViews() {
        // back_layout is an ImageView here, so the layout's back_layout view must be an ImageView
        // or this cast fails.
        back_layout = (ImageView) findViewById(R.id.back_layout);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        initEvents();
    }

    /**
     * Static field holding the most recently created instance, assigned in onCreate before
     * initViews.
     */
    public static CommunityVisitorActivity mActivity;

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void initEvents() {
        back_layout.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_layout:
                this.finish();
                break;
            case R.id.ll_share:

                // Passes the same text as the first and third argument, empty strings as the
                // second and fourth, and null as the last.
                showShare("智慧社区", "", "智慧社区", "", null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int tag = parent.getId();
        switch (tag) {

        }
    }
}
