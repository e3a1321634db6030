/*
 * Shows a confirmation screen with an empty title and two ways out. The back button only finishes
 * this activity, while ll_home restarts MainActivity as the only activity in a fresh task.
 * onCreate calls initViews, which chains into initEvents and then initActions. onResume toggles
 * the ll_net banner from the current connection state on every return.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;

public class CommunitySuccessActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_net,back_layout,ll_home;
    private TextView title_name;
    private CommunitySuccessActivity mActivity = null;
    private GroupBuyGoodsModels groupBuyGoodsModels;
    int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_success);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll_home.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.ll_home:
                // The static MainActivity.item is reset to 0 before the start, so the value is
                // already in place when the new instance is created.
                MainActivity.item = 0;
                // NEW_TASK together with CLEAR_TASK removes every existing activity in the task,
                // so Back cannot return to this screen or to the screens before it.
                Intent onInte = new Intent(mActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(onInte);
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
       // Checked on every resume, so the banner follows connection changes made while the screen
       // was in the background.
       if(!inspectNet()){
           ll_net.setVisibility(View.VISIBLE);
       }
        else{
           ll_net.setVisibility(View.GONE);
       }
    }

     @Override
    public void onStop() {
        super.onStop();
    }

}
