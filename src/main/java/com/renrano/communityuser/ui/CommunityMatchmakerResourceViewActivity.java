/*
 * Shows one single's profile from the server and lets a logged-in user sign up with the matchmaker
 * who holds it. initViews hides the detail area, starts the load and then wires the clicks.
 * OnTaskDone shows the area, and when a model came back, content() fills in the name, photo,
 * region, age line, education, label and emotion status. The sign-up tap needs both a token and a
 * loaded model.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.MatchmakerModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import org.apache.http.util.TextUtils;

/**
 * 单身资料详情：one single from a matchmaker's list, with the way to sign up
 * (CommunityMatchmakerBaomingActivity) with the matchmaker who holds the profile.
 */
public class CommunityMatchmakerResourceViewActivity extends BaseActivity implements View.OnClickListener {
    private CommunityMatchmakerResourceViewActivity mActivity;
    private LinearLayout back_layout, ll_net, ll_item, ll_baoming;
    private TextView title_name, tv_name, tv_address, tv_age, tv_education, tv_label, tv_emotionStatus;
    private ImageView iv_img;
    /**
     * Null until the load returns, and it stays null if the load fails; onClick checks it before
     * opening sign-up.
     */
    private MatchmakerModels matchmakerModels;
    /**
     * Static and shared by all instances; images are cached in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_matchmakerresourceview);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_education = (TextView) findViewById(R.id.tv_education);
        tv_label = (TextView) findViewById(R.id.tv_label);
        tv_emotionStatus = (TextView) findViewById(R.id.tv_emotionStatus);
        ll_baoming = (LinearLayout) findViewById(R.id.ll_baoming);
        ll_item.setVisibility(View.GONE);
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        // The sign-up tap is wired at once, before the load ends, which is why onClick checks the
        // model for null.
        ll_baoming.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("详情");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.ll_baoming:
                // The login check comes first, so a guest is sent to log in even before the
                // profile has loaded; with a token but no profile yet, the tap does nothing.
                if (TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                } else if (matchmakerModels != null) {
                    // 报名交给这位单身所属的红娘
                    Intent intent = new Intent(mActivity, CommunityMatchmakerBaomingActivity.class);
                    // getWomenId is passed on as "id"; the profile id this screen got from its
                    // intent is not passed on.
                    intent.putExtra("id", matchmakerModels.getWomenId());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    class LoadData implements ThreadWithProgressDialogTask {
        @Override
        public boolean TaskMain() {
            // The stored token goes with the request as read from preferences, together with the
            // intent's id.
            matchmakerModels = CMApplication.cRequest.getMatchmakerWomenResourceView(CMApplication.preferences.getString("token"), getIntent().getStringExtra("id"));
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // Shown before the null check, so a failed load shows the empty layout under the
                // toast.
                ll_item.setVisibility(View.VISIBLE);
                if (matchmakerModels != null) {
                    content();
                } else {
                    showToast("亲，没有数据哦");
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

    /**
     * Reads matchmakerModels without a null check; OnTaskDone calls it only after one.
     */
    public void content() {
        tv_name.setText(matchmakerModels.getName());
        // The image path from the server is appended to BASEIMG_URL.
        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + matchmakerModels.getImgUrl(), iv_img, mOptions);
        tv_address.setText(matchmakerModels.getRegion());
        // The age line joins age, zodiac, constellation and height: 28, 龙, 天秤座 and 165 give "28岁
        // 属龙 天秤座 165cm", and a null part prints as "null".
        tv_age.setText(matchmakerModels.getAge() + "岁 属" + matchmakerModels.getZodiac() + " " + matchmakerModels.getConstellation() + " " + matchmakerModels.getHeight() + "cm");
        // Education codes "0" to "4" map to the labels from 高中中专及以下 up to 博士; any other value, or
        // null, leaves the text empty.
        tv_education.setText("1".equals(matchmakerModels.getEducation()) ? "大专" : "2".equals(matchmakerModels.getEducation()) ? "本科" : "3".equals(matchmakerModels.getEducation()) ? "硕士" : "4".equals(matchmakerModels.getEducation()) ? "博士" : "0".equals(matchmakerModels.getEducation()) ? "高中中专及以下" : "");
        tv_label.setText(matchmakerModels.getLabel());
        tv_emotionStatus.setText(matchmakerModels.getEmotionStatus());
    }
}
