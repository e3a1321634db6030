/*
 * Lets the user pick one flea-market category and returns it to the screen that opened this one.
 * onCreate sets the layout and calls initViews, which binds the views, hides the tag area and
 * calls loadData before it wires the clicks. loadData runs LoadData behind a progress dialog only
 * when a network is available; otherwise it only shows a toast. LoadData fetches the type list off
 * the UI thread using the stored token and community id. OnTaskDone then replaces
 * resourcetradeBeanList and adds one coloured tag per entry. A tag tap reads that same list by
 * position, so the list must be replaced before the tags are added.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.ResourcetradeBean;
import com.renrano.communityuser.parser.CommRequest;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AutoFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 跳蚤市场分类选择：点一个分类，以结果码 2 带回 "id" 和 "name"。
 */
public class CommunityResourcetradeTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and passed as the context for the network check and the progress
     * dialog.
     */
    private CommunityResourcetradeTypeActivity mActivity = null;

    private LayoutInflater mLayoutInflater;

    private LinearLayout ll_net,back_layout;
    private TextView title_name;
    private AutoFlowLayout mFlowLayout;
    private LinearLayout ll_item;
    /**
     * Starts empty and is replaced whole by the parsed reply; until then no tags exist, so no tap
     * can index into it.
     */
    private List<ResourcetradeBean> resourcetradeBeanList = new ArrayList<ResourcetradeBean>();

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
        mFlowLayout = (AutoFlowLayout) findViewById(R.id.afl_cotent);
        mLayoutInflater = LayoutInflater.from(this);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        // The tag area stays hidden until OnTaskDone runs, whether or not the load then finds any
        // types.
        ll_item.setVisibility(View.GONE);
        // The load starts before initEvents sets the click listener, which is harmless because no
        // tag exists until OnTaskDone adds one.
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
                // Tags are added in list order, so the tag position is the list index. The add
                // screen reads result code 2 with "id" and "name".
                Intent intent = new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("id", resourcetradeBeanList.get(position).getResourceTradeTypeId());
                bundle.putString("name",resourcetradeBeanList.get(position).getResourceTradeTypeName());
                intent.putExtras(bundle);
                // setResult must come before finish so the caller gets the extras; leaving through
                // the back button instead gives the platform's cancelled result with no extras.
                setResult(2,intent);
                finish();
            }
        });
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("选择分类");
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
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            // With no network nothing is requested, so the tag area stays hidden and the screen
            // shows only the title bar.
            new ThreadWithProgressDialog().Run(mActivity,new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * 获取分类并生成标签
     */
    class LoadData implements ThreadWithProgressDialogTask{

        String json;
        @Override
        public boolean TaskMain() {
            // The raw reply text is kept in json for OnTaskDone, which runs after this background
            // step.
            json = CMApplication.cRequest.getResourcetradeType(CMApplication.preferences.getString("token"),CMApplication.preferences.getString("communityId"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // Made visible first, so the area appears even if the parsing below throws.
                ll_item.setVisibility(View.VISIBLE);
                // The reply's data is the type list as JSON text.
                List<ResourcetradeBean> list = new Gson().fromJson(CommRequest.getJsonData(json),
                        new TypeToken<List<ResourcetradeBean>>(){}.getType());
                // A null or empty list keeps the previous list and adds no tags, and this screen
                // has no empty-state view to show instead.
                if (list != null && list.size() > 0) {
                    resourcetradeBeanList = list;
                    Random random = new Random();
                    for (int j = 0; j < resourcetradeBeanList.size(); j++) {
                        // Each tag gets one of three colour styles at random.
                        int ra = random.nextInt(3) + 1;
                        // Inflated with a null parent, so the flow layout becomes the parent on
                        // addView; the item's icon is hidden so that only the name shows.
                        View view = mLayoutInflater.inflate(R.layout.lv_community_im_item, null);
                        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                        ImageView iv_img= (ImageView) view.findViewById(R.id.iv_img);
                        iv_img.setVisibility(View.GONE);
                        tvTitle.setText(resourcetradeBeanList.get(j).getResourceTradeTypeName());
                        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
                        // For example, ra 2 gives bg_im2 with text colour im2; the only other
                        // value ra can take here is 3, which falls through to the im3 style.
                        if (ra == 1) {
                            ll.setBackground(getResources().getDrawable(R.drawable.bg_im1));
                            tvTitle.setTextColor(getResources().getColor(R.color.im1));
                        } else if (ra == 2) {
                            ll.setBackground(getResources().getDrawable(R.drawable.bg_im2));
                            tvTitle.setTextColor(getResources().getColor(R.color.im2));
                        } else {
                            ll.setBackground(getResources().getDrawable(R.drawable.bg_im3));
                            tvTitle.setTextColor(getResources().getColor(R.color.im3));
                        }
                        mFlowLayout.addView(view);
                    }
                }
            }
            catch (Exception e){
                // A parse or view error is only logged, and any tags added before it stay on
                // screen.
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
        // onResume runs after onCreate and on every return to the screen, so the no-network banner
        // tracks the current connection, but it never restarts the load.
        if(!inspectNet()){
            ll_net.setVisibility(View.VISIBLE);
        }
        else{
            ll_net.setVisibility(View.GONE);
        }
    }

}
