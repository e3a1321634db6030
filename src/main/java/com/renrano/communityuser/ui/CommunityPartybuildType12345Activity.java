/*
 * Lets the user pick one type from a list fetched from the server, shown as tags in a flow layout,
 * and returns that choice to the caller. TaskMain stores the fetched list in partyBuildModelsList,
 * and OnTaskDone inflates one tag per entry in list order. A tag's position in the layout
 * therefore matches its index in the list. Tapping a tag sets the result with the type's id and
 * name and closes the screen, so a caller has to start this screen for a result to read it.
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
import com.renrano.communityuser.bean.PartyBuildModels;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.AutoFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CommunityPartybuildType12345Activity extends BaseActivity implements View.OnClickListener {
    private CommunityPartybuildType12345Activity mActivity;
    private LinearLayout back_layout;
    private TextView title_name;
    private TextView tv_time, tv_title;
    private LinearLayout ll_net, ll_item;
    private AutoFlowLayout mFlowLayout;
    private LayoutInflater mLayoutInflater;
    private AppGridView gvImg;
    /**
     * Starts as an empty list so a click before loading has nothing to index, then is replaced by
     * the request's result.
     */
    private List<PartyBuildModels> partyBuildModelsList = new ArrayList<>();//类型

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
        // Stays hidden until OnTaskDone runs. With no network it never appears.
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
            public void onItemClick(int pos, View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // pos is the tag's position in mFlowLayout. Because tags were added in list order,
                // it indexes the same entry.
                bundle.putString("id", partyBuildModelsList.get(pos).getTypeId());
                bundle.putString("name", partyBuildModelsList.get(pos).getTypeName());
                intent.putExtras(bundle);
                // Result code 2 with "id" and "name" extras is what the caller receives. Pressing
                // back finishes without setting a result.
                setResult(2, intent);
                finish();
            }
        });
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("街道12345");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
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
            // Only the token is sent. The result replaces the list that the click listener reads.
            partyBuildModelsList = CMApplication.cRequest.getPartybuildVoiceType(CMApplication.preferences.getString("token"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                ll_item.setVisibility(View.VISIBLE);
                // A list that arrives empty adds no tags and leaves the area blank. A null result
                // throws inside the try and is only printed.
                if (partyBuildModelsList.size()>0){
                    Random r = new Random();
                    for (int i = 0; i <partyBuildModelsList.size() ;i++) {
                        // Picks 1, 2 or 3 at random, so each tag gets one of the first three
                        // background and text color pairs. Colors can therefore change between
                        // loads.
                        int x = r.nextInt(3)+1;
                        // Each tag's image is hidden, so only the type name shows.
                        View view = mLayoutInflater.inflate(R.layout.lv_community_im_item, null);
                        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                        ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
                        iv_img.setVisibility(View.GONE);
                        tv_title.setText(partyBuildModelsList.get(i).getTypeName());
                        LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll);
                        if (x == 1) {
                            ll_root.setBackground(getResources().getDrawable(R.drawable.bg_im1));
                            tv_title.setTextColor(getResources().getColor(R.color.im1));
                        } else if(x==2){
                            ll_root.setBackground(getResources().getDrawable(R.drawable.bg_im2));
                            tv_title.setTextColor(getResources().getColor(R.color.im2));
                        }else if(x==3){
                            ll_root.setBackground(getResources().getDrawable(R.drawable.bg_im3));
                            tv_title.setTextColor(getResources().getColor(R.color.im3));
                        }else if(x==4){
                            ll_root.setBackground(getResources().getDrawable(R.drawable.bg_im4));
                            tv_title.setTextColor(getResources().getColor(R.color.im4));
                        }
                        mFlowLayout.addView(view);
                    }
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
        // The offline banner is updated on every resume, separately from the network check in
        // loadData.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }
}
