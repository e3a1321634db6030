/*
 * Shows the outcome screen after a group-buy order is paid. The "type" intent extra picks one of
 * two layouts ("0" or "1") and decides whether the share button appears. Setup runs onCreate, then
 * initViews, then initEvents, which starts loadData and then initActions. Loading is a two-step
 * chain on one LoadData task, driven by the shared state field. First a pay-return request for the
 * "orderNo" extra gives a JSON whose "data" string is kept as the group id. Then state becomes 1
 * and a second load fetches the goods model for that id. The share and group actions do nothing
 * until that model is set, and the group counters are filled from it.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import org.json.JSONObject;

public class CommunityGroupBuySuccessActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout back_layout;
    private TextView title_name;
    /**
     * Holds this activity as the Context for intents, the network check and the progress-dialog
     * runner.
     */
    private CommunityGroupBuySuccessActivity mActivity;
    private LinearLayout ll_net;
    private LinearLayout ll1,ll2,ll_home,ll_weixin,ll_weixinmoments,ll_group,ll_add;
    private ImageView iv_right;
    private TextView tv_number,tv_number_,tv_item,tv_text;
    /**
     * Stays null until the second load step returns; each share-related click case checks it
     * before use.
     */
    private GroupBuyGoodsModels groupBuyGoodsModels;
    /**
     * Under type "1", holds the group size minus the current member count, as set in OnTaskDone.
     */
    int num;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_groupbuy_success);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) this.findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_number_ = (TextView) findViewById(R.id.tv_number1);
        tv_item= (TextView) findViewById(R.id.tv_item);
        tv_text= (TextView) findViewById(R.id.tv_text);
        ll1= (LinearLayout) findViewById(R.id.ll1);
        ll2= (LinearLayout) findViewById(R.id.ll2);
        ll_home= (LinearLayout) findViewById(R.id.ll_home);
        ll_weixin= (LinearLayout) findViewById(R.id.ll_weixin);
        ll_weixinmoments= (LinearLayout) findViewById(R.id.ll_weixinmoments);
        ll_group= (LinearLayout) findViewById(R.id.ll_group);
        ll_add= (LinearLayout) findViewById(R.id.ll_add);
        iv_right=(ImageView)findViewById(R.id.iv_right);

        // Type "0" shows ll1 and type "1" shows ll2; any other or missing value leaves both as the
        // layout defines them.
        if ("0".equals(getIntent().getStringExtra("type"))){
            ll1.setVisibility(View.VISIBLE);
            ll2.setVisibility(View.GONE);
        }else if ("1".equals(getIntent().getStringExtra("type"))){
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.VISIBLE);
        }
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll_home.setOnClickListener(this);
        tv_item.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_weixinmoments.setOnClickListener(this);
        ll_group.setOnClickListener(this);
        tv_text.setOnClickListener(this);
        // Only type "1" makes ll_add visible and gives listeners to ll_add and iv_right, so their
        // onClick case is wired only for that type.
        if ("1".equals(getIntent().getStringExtra("type"))){
            ll_add.setVisibility(View.VISIBLE);
            ll_add.setOnClickListener(this);
            iv_right.setOnClickListener(this);
            iv_right.setImageDrawable(getResources().getDrawable(R.mipmap.icon_groupbuy_share));
        }
        loadData();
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
            case R.id.iv_right:
            case R.id.ll_add:
                // The model check also means data is set, because the model is fetched only after
                // data is parsed. For example, data "123" gives BASESHARE_URL +
                // "share/groupOn?id=123".
                if(groupBuyGoodsModels !=null) {
                    showPopueWindowShare(data, groupBuyGoodsModels.getName(),
                            AbConstant.BASESHARE_URL +"share/groupOn?id="+ data,
                            groupBuyGoodsModels.getContent(),
                            AbConstant.BASEIMG_URL+ groupBuyGoodsModels.getImgUrl(),
                            AbConstant.BASEIMG_URL+ groupBuyGoodsModels.getImgUrl(), 4, 0);
                }
                break;
            case R.id.ll_group:
                if(groupBuyGoodsModels !=null) {
                    showPopueWindowGroupsShare(data,
                            groupBuyGoodsModels.getName(),
                            AbConstant.BASESHARE_URL + "share/groupOn?id="+data,
                            groupBuyGoodsModels.getContent(),
                            AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(), 4);
                }
                break;
            case R.id.ll_home:
                // finish() takes this screen off the back stack, so Back from the group-buy screen
                // does not return here.
                startActivity(new Intent(mActivity,CommunityGroupBuyActivity.class));
                finish();
                break;
            case R.id.ll_weixin://微信分享
                if(groupBuyGoodsModels !=null) {
                    showShare(groupBuyGoodsModels.getName(),
                            AbConstant.BASESHARE_URL + "share/groupOn?id="+data,
                            groupBuyGoodsModels.getContent(),
                            AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(),
                            Wechat.NAME);
                }
                break;
            case R.id.ll_weixinmoments://朋友圈分享
                if(groupBuyGoodsModels !=null) {
                    showShare(groupBuyGoodsModels.getName(),
                            AbConstant.BASESHARE_URL + "share/groupOn?id="+data,
                            groupBuyGoodsModels.getContent(),
                            AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(),
                            WechatMoments.NAME);
                }
                break;
            case R.id.tv_item:
                Intent intent=new Intent(mActivity,CommunityGroupBuyOrderViewActivity.class);
                // Forwards the same order number this screen was started with.
                intent.putExtra("orderNo",getIntent().getStringExtra("orderNo"));
                startActivity(intent);
                finish();
                break;
            case R.id.tv_text:
                // The link acts only when OnTaskDone has set the completed-group label; while the
                // refund notice is shown, the tap is ignored.
                if ("查看订单详情>".equals(tv_text.getText().toString())){
                    Intent intent1=new Intent(mActivity,CommunityMeGroupBuyListActivity.class);
                    intent1.putExtra("type","2");
                    startActivity(intent1);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the offline banner updates after the user comes back from
        // elsewhere.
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

    private void loadData() {
        // When offline, only a toast is shown; state is unchanged and no retry is scheduled here.
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            ThreadWithProgressDialog tp = new ThreadWithProgressDialog();
            tp.Run(mActivity, new LoadData(),"亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * json holds the raw pay-return response; data holds its "data" field, which is the group id
     * used for the goods request and every share link.
     */
    String json,data;
    /**
     * Selects the request step: 0 is the pay-return call, 1 is the goods-info call.
     */
    int state=0;

    class LoadData implements ThreadWithProgressDialogTask {

        @Override
        public boolean TaskMain() {
            // Runs the request that matches the current state; OnTaskDone then handles that result
            // and may start the next step.
            if (state==0){
                json = CMApplication.cRequest.getGroupBuyPayReturn(CMApplication.preferences.getString("token"),getIntent().getStringExtra("orderNo"));
            }else if (state==1){
                groupBuyGoodsModels = CMApplication.cRequest.getGroupBuyCtInfo(CMApplication.preferences.getString("token"),data);
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {

            try {
                if (state==0){
                        // Any exception from parsing json is caught below, which stops the chain
                        // at state 0 and leaves the model null.
                        data=new JSONObject(json).optString("data");
                        new JSONObject(json).optString("code");
                        // State is switched before calling loadData, so the same LoadData class
                        // runs the goods-info request next.
                        state = 1;
                        loadData();
                }else if (state==1){
                    if ("0".equals(getIntent().getStringExtra("type"))){
                        // Shows the group size minus one, for example 3 becomes 2; a null size
                        // shows 0, and a non-numeric size throws into the catch below, leaving the
                        // text unchanged.
                        int r=groupBuyGoodsModels.getGroupPeopleNum()!=null? Integer.parseInt(groupBuyGoodsModels.getGroupPeopleNum())-1:0;
                        tv_number.setText(r+"");
                    }else if ("1".equals(getIntent().getStringExtra("type"))){
                        if (groupBuyGoodsModels.getGroupPeopleNum() != null){
                            // Example: a group size of 5 with 3 members gives 2, which shows the
                            // "still short" message. With 5 or more members num is 0 or less,
                            // which shows the success text and the order-details link.
                            num = Integer.parseInt(groupBuyGoodsModels.getGroupPeopleNum())-groupBuyGoodsModels.getMembers().size();
                        }else {
                            num=0;
                        }
                        if (num <= 0){
                            tv_number_.setText("恭喜您！参团成功");
                            tv_text.setText("查看订单详情>");
                        }else {
                            tv_number_.setText("还差"+(num >= 0 ? num : 0)+"人，分享好友一起参团吧");
                            tv_text.setText("超过24小时未成功可自动退款");
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are only printed; the views keep whatever text they had before.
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
