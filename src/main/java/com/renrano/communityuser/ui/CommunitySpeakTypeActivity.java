/*
 * Shows the opinion types for the "有声必答" feature as coloured tags and returns the one the user
 * taps to the activity that started this screen. onCreate sets the layout and calls initViews,
 * which chains into loadData, initEvents and initActions in that order. loadData runs LoadData on
 * a background thread behind a progress dialog. Its TaskMain replaces thingAnswerTypeModelsList
 * with the server result, and its OnTaskDone inflates one tag per entry into the flow layout. The
 * tag click listener indexes the same list by position, so tag order must follow list order.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ThingAnswerTypeModels;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.AutoFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 有声必答类型选择
 *
 */
public class CommunitySpeakTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Typed reference to this instance, used as the context for the network check and the progress
     * dialog.
     */
    private CommunitySpeakTypeActivity mActivity = null;

    private LayoutInflater mLayoutInflater;

    private LinearLayout ll_net,back_layout;
    private TextView title_name,tv_title,tv_time;
    private AppGridView gvImg;
    private AutoFlowLayout mFlowLayout;
    private LinearLayout ll_item;
    /**
     * Holds the opinion types fetched in LoadData. It starts empty and is replaced wholesale by
     * TaskMain, and tag positions in mFlowLayout index into it.
     */
    private List<ThingAnswerTypeModels> thingAnswerTypeModelsList = new ArrayList<ThingAnswerTypeModels>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_speak_type);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        gvImg = (AppGridView) findViewById(R.id.gv_img);
        mFlowLayout = (AutoFlowLayout) findViewById(R.id.afl_cotent);
        mLayoutInflater = LayoutInflater.from(this);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        // Hidden until OnTaskDone runs, so the tag area stays invisible while loading. It also
        // stays hidden when there is no network and the task never starts.
        ll_item.setVisibility(View.GONE);
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        mFlowLayout.setOnItemClickListener(new AutoFlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View parent) {
                Intent intent = new Intent();
                Bundle bundle=new Bundle();
                // OnTaskDone adds exactly one child per list entry, in list order, so the tag at
                // index n stands for entry n of the list.
                bundle.putString("id", thingAnswerTypeModelsList.get(position).getOpinionTypeId());
                bundle.putString("name",thingAnswerTypeModelsList.get(position).getOpinionTypeName());
                intent.putExtras(bundle);
                // Result code 2, with extras "id" and "name", carries the chosen type back to the
                // starter of this activity, and the screen closes right after.
                setResult(2,intent);
                finish();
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
            case R.id.back_layout:
                finish();
                break;
        }
    }


    private void loadData() {
        // Without a network the task never starts, so the list stays empty, ll_item stays hidden
        // and only a toast is shown.
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity,new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * 获取意见类型并生成标签
     */
    class LoadData implements ThreadWithProgressDialogTask{

        String json,data;
        @Override
        public boolean TaskMain() {
            // Runs off the UI thread. The token and community id come from saved preferences, and
            // the returned list replaces the field that OnTaskDone and the click listener read.
            thingAnswerTypeModelsList = CMApplication.cRequest.getOpinionType(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"));
            // Always returns true, so OnTaskDone handles every outcome, including an empty list.
            return true;
        }

        @Override
        public boolean OnTaskDone() {

            try {
                // The container is shown before the list is checked, so an empty result shows an
                // empty tag area rather than staying hidden.
                ll_item.setVisibility(View.VISIBLE);
                //默认加载数据
                if (thingAnswerTypeModelsList.size() > 0) {
                    Random random = new Random();
                    for (int j = 0; j < thingAnswerTypeModelsList.size(); j++) {
                        // ra is 1, 2 or 3 and picks a background and text colour pair at random
                        // for each tag, so the colours change on every load.
                        int ra = random.nextInt(3) + 1;
                        // Inflated with a null parent, so the view gets its layout params when the
                        // flow layout adds it.
                        View view = mLayoutInflater.inflate(R.layout.lv_community_im_item, null);
                        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                        ImageView iv_img= (ImageView) view.findViewById(R.id.iv_img);
                        // The icon in the shared item layout is hidden, because these tags show
                        // only the type name.
                        iv_img.setVisibility(View.GONE);
                        tvTitle.setText(thingAnswerTypeModelsList.get(j).getOpinionTypeName());
                        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
                        if (ra == 1) {
                            ll.setBackground(getResources().getDrawable(R.drawable.bg_im1));
                            tvTitle.setTextColor(getResources().getColor(R.color.im1));
                        } else if (ra == 2) {
                            ll.setBackground(getResources().getDrawable(R.drawable.bg_im2));
                            tvTitle.setTextColor(getResources().getColor(R.color.im2));
                        } else if (ra == 3) {
                            ll.setBackground(getResources().getDrawable(R.drawable.bg_im3));
                            tvTitle.setTextColor(getResources().getColor(R.color.im3));
                        } else if (ra == 4) {
                            ll.setBackground(getResources().getDrawable(R.drawable.bg_im4));
                            tvTitle.setTextColor(getResources().getColor(R.color.im4));
                        }
                        mFlowLayout.addView(view);

                    }

                }

            }
            catch (Exception e){
                // Any exception while building tags is printed and swallowed. Tags added before
                // the failure stay on screen, and OnTaskDone still returns true.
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
       // Re-checks the connection on every return to the screen and shows or hides the ll_net
       // banner; the tags are not reloaded here.
       if(!inspectNet()){
           ll_net.setVisibility(View.VISIBLE);
       }
        else{
           ll_net.setVisibility(View.GONE);
       }
    }

}
