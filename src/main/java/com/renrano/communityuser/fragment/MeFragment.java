/*
 * Shows the signed-in user's profile page and routes its menu entries to other screens.
 * onCreateView inflates the layout, then initViews binds the views, initEvents attaches this
 * fragment as the click listener, and initActions fills the header; each of these calls the next.
 * All state lives in CMApplication.preferences. A non-empty "token" means signed in. The "name",
 * "phone" and "imghead" values are shown from there, and when any is empty they are fetched
 * through loaddata and saved back, so later visits read them from the saved values. onClick sends
 * gated entries to LoginActivity when no token is stored, and rl_6 clears the stored session
 * before returning to login.
 */
package com.renrano.communityuser.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talleno.talkback.visualintercom.VisualIntercomProxy;
import com.renrano.communityuser.BaseFragment;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.MemberInfoBean;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.im.server.widget.LoadDialog;
import com.renrano.communityuser.im.ui.activity.LoginActivity;
import com.renrano.communityuser.net.AbHttpUtil;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.ui.CommunityAdviseActivity;
import com.renrano.communityuser.ui.CommunityHouseActivity;
import com.renrano.communityuser.ui.CommunityMeActivity;
import com.renrano.communityuser.ui.CommunityMeActivityListActivity;
import com.renrano.communityuser.ui.CommunityMeGroupBuyListActivity;
import com.renrano.communityuser.ui.CommunityMeImListActivity;
import com.renrano.communityuser.ui.CommunityMeJiaofeiListActivity;
import com.renrano.communityuser.ui.CommunityMeResourcetradListActivity;
import com.renrano.communityuser.ui.CommunityMeSpeakListActivity;
import com.renrano.communityuser.ui.CommunityMoneyActivity;
import com.renrano.communityuser.ui.CommunityPropertyRepairListActivity;
import com.renrano.communityuser.ui.MainActivity;
import com.renrano.communityuser.ui.SettingActivity;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.RoundImageView;

import org.apache.http.util.TextUtils;

/**
 * 个人
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout ll_1;
    private LinearLayout ll_2;
    private LinearLayout ll_3;
    private LinearLayout ll_4;
    private LinearLayout ll_5;
    private LinearLayout ll_6;
    private LinearLayout ll_7;
    private LinearLayout ll_8;
    private RelativeLayout rl_1;
    private RelativeLayout rl_2;
    private RelativeLayout rl_3;
    private RelativeLayout rl_4;
    private RelativeLayout rl_5;
    private RelativeLayout rl_6;
    private LinearLayout ll_dl;
    private LinearLayout ll_yh;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_jifen;
    private RoundImageView iv_head;
    private ImageView iv_update;
    private ImageView iv_setting;
    private ImageView iv_title;
    private String json;
    /**
     * Written by loaddata.TaskMain and read by loaddata.OnTaskDone. It stays null until a fetch
     * returns a result, and is replaced on each fetch.
     */
    private MemberInfoBean memberInfoBean;

    private AbHttpUtil mAbHttpUtil = null;
    /**
     * Static, so every instance of this fragment shares the same options. Header images are cached
     * both in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .build();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initViews runs, because the lookups there need the inflated layout.
        v = inflater.inflate(R.layout.fragment_my, container, false);

        mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        mAbHttpUtil.setDebug(true);
        initViews();

        // The view returned is whatever BaseFragment's onCreateView gives back, not the local
        // inflate result directly.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Binds the layout's views to fields and then calls initEvents. It must run after v is
     * inflated, or every lookup finds nothing and initEvents fails on the first
     * setOnClickListener.
     */
    @Override
    protected void initViews() {
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        ll_3 = (LinearLayout) findViewById(R.id.ll_3);
        ll_4 = (LinearLayout) findViewById(R.id.ll_4);
        ll_5 = (LinearLayout) findViewById(R.id.ll_5);
        ll_6 = (LinearLayout) findViewById(R.id.ll_6);
        ll_7 = (LinearLayout) findViewById(R.id.ll_7);
        ll_8 = (LinearLayout) findViewById(R.id.ll_8);

        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        rl_3 = (RelativeLayout) findViewById(R.id.rl_3);
        rl_4 = (RelativeLayout) findViewById(R.id.rl_4);
        rl_5 = (RelativeLayout) findViewById(R.id.rl_5);
        rl_6 = (RelativeLayout) findViewById(R.id.rl_6);
        ll_dl = (LinearLayout) findViewById(R.id.ll_dl);
        ll_yh = (LinearLayout) findViewById(R.id.ll_yh);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_jifen = (TextView) findViewById(R.id.tv_jifen);
        iv_head = (RoundImageView) findViewById(R.id.iv_head);
        iv_update = (ImageView) findViewById(R.id.iv_update);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);

        // Chained here rather than called from onCreateView, so the listeners are attached only
        // after every view field is bound.
        initEvents();
    }

    /**
     * Registers this fragment for every tappable view, and onClick dispatches by view id. iv_head,
     * ll_yh and the three text views get no listener. The method ends by calling initActions, so
     * the header is filled once the listeners are in place.
     */
    @Override
    protected void initEvents() {
        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        ll_3.setOnClickListener(this);
        ll_4.setOnClickListener(this);
        ll_5.setOnClickListener(this);
        ll_6.setOnClickListener(this);
        ll_7.setOnClickListener(this);
        ll_8.setOnClickListener(this);
        rl_1.setOnClickListener(this);
        rl_2.setOnClickListener(this);
        rl_3.setOnClickListener(this);
        ll_6.setOnClickListener(this);
        rl_4.setOnClickListener(this);
        rl_5.setOnClickListener(this);
        rl_6.setOnClickListener(this);
        ll_dl.setOnClickListener(this);
        iv_update.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        initActions();
    }

    /**
     * Chooses one of three header states from the stored values. It is called once from
     * initEvents, and setUserVisibleHint repeats the same logic when the page becomes visible.
     */
    @Override
    protected void initActions() {
        // An empty or missing token means signed out, and only the else branch below runs.
        if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
            // All three cached values must be non-empty to skip the network. For example, with
            // name "A", phone "123" and imghead empty, the fetch branch runs instead.
            if (!TextUtils.isEmpty(CMApplication.preferences.getString("name"))
                    && !TextUtils.isEmpty(CMApplication.preferences.getString("phone"))
                    && !TextUtils.isEmpty(CMApplication.preferences.getString("imghead"))) {
                ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + CMApplication.preferences.getString("imghead"), iv_head, mOptions);
                tv_name.setText(CMApplication.preferences.getString("name"));
                tv_phone.setText(CMApplication.preferences.getString("phone"));
            } else {
                // The header stays unchanged until loaddata.OnTaskDone fills it. The ll_dl/ll_yh
                // switch below still runs at once, without waiting for the fetch.
                loadingData();
            }
            // In both signed-in branches the login prompt is hidden and the user block shown,
            // whether the data came from cache or is still loading.
            ll_dl.setVisibility(View.GONE);
            ll_yh.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.getInstance().displayImage("", iv_head, mOptions);
            // Puts the signed-out placeholder image into the header right after the loader call.
            iv_head.setImageDrawable(getResources().getDrawable(R.mipmap.img_wdl));
            ll_yh.setVisibility(View.GONE);
            ll_dl.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the signed-out case is handled here. If the token was cleared while the page was away,
     * the header drops back to the login prompt. Signed-in data is refreshed by setUserVisibleHint
     * and initActions, not here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
            ImageLoader.getInstance().displayImage("", iv_head, mOptions);
            iv_head.setImageDrawable(getResources().getDrawable(R.mipmap.img_wdl));
            ll_yh.setVisibility(View.GONE);
            ll_dl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats initActions' three-way choice each time this page becomes visible, for example when
     * paging back to it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed() check keeps this block from running before onCreateView has bound the
        // views, since the visibility hint can arrive earlier.
        if (isVisibleToUser && isResumed()) {
            if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("name"))
                        && !TextUtils.isEmpty(CMApplication.preferences.getString("phone"))
                        && !TextUtils.isEmpty(CMApplication.preferences.getString("imghead"))) {
                    ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + CMApplication.preferences.getString("imghead"), iv_head, mOptions);
                    tv_name.setText(CMApplication.preferences.getString("name"));
                    tv_phone.setText(CMApplication.preferences.getString("phone"));
                } else {
                    loadingData();
                }
                ll_dl.setVisibility(View.GONE);
                ll_yh.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.getInstance().displayImage("", iv_head, mOptions);
                iv_head.setImageDrawable(getResources().getDrawable(R.mipmap.img_wdl));
                ll_yh.setVisibility(View.GONE);
                ll_dl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each gated entry checks the token at click time, not at layout time, so a session cleared
     * elsewhere still sends the user to LoginActivity.
     */
    @Override
    public void onClick(View view) {
        // Set on every click, before the id is checked, including for ids that match no case.
        MainActivity.item = 1;
        switch (view.getId()) {
            case R.id.ll_1:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {

                    startActivity(new Intent(getActivity(), CommunityHouseActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_2:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(getActivity(), CommunityPropertyRepairListActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_3:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(getActivity(), CommunityMeSpeakListActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_4:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(getActivity(), CommunityMeResourcetradListActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_5:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    // ll_5 to ll_8 all open the same list screen and differ only in the "type"
                    // extra: "0", "1", "2" and "3" in that order.
                    Intent intent = new Intent(getActivity(), CommunityMeGroupBuyListActivity.class);
                    intent.putExtra("type", "0");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_6:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    Intent intent = new Intent(getActivity(), CommunityMeGroupBuyListActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_7:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    Intent intent = new Intent(getActivity(), CommunityMeGroupBuyListActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_8:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    Intent intent = new Intent(getActivity(), CommunityMeGroupBuyListActivity.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.rl_1:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(getActivity(), CommunityMeImListActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.rl_2:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(getActivity(), CommunityMeActivityListActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.rl_3:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(getActivity(), CommunityMoneyActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.rl_4:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(getActivity(), CommunityMeJiaofeiListActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.rl_5:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(getActivity(), CommunityAdviseActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.rl_6:
                // Logout branch. It runs without a token check and blanks each stored session
                // value, so later checks see an empty token and initActions takes the signed-out
                // branch.
                CMApplication.preferences.saveString("token", "");
                CMApplication.preferences.saveString("imghead", "");
                CMApplication.preferences.saveString("name", "");
                CMApplication.preferences.saveString("phone", "");
                CMApplication.preferences.saveBoolean("house", false);
                CMApplication.preferences.saveString("ryToken", "");
                CMApplication.preferences.saveString("communityId", "");
                CMApplication.preferences.saveString("communityName", "");

                // Both values are read before they are blanked below. Reading them after the saves
                // would always find them empty, and the talkback would never be stopped.
                String videoIntercomAccount = CMApplication.preferences.getString("videoIntercomAccount");
                String unitCode = CMApplication.preferences.getString("unitcode");
                if (!android.text.TextUtils.isEmpty(videoIntercomAccount) && !android.text.TextUtils.isEmpty(unitCode)) {
                    VisualIntercomProxy.getInstance(getActivity(), videoIntercomAccount, unitCode).stopTalkBack(getActivity());
                }
                CMApplication.preferences.saveString("videoIntercomAccount", "");
                CMApplication.preferences.saveString("unitcode", "");

                // The host activity is finished after LoginActivity starts, so Back from the login
                // screen does not return to this signed-in page.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;
            // No token check, because ll_dl is only made visible in the signed-out state set by
            // initActions, onResume or setUserVisibleHint.
            case R.id.ll_dl:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.iv_update:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(getActivity(), CommunityMeActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.iv_setting:
                if (!TextUtils.isEmpty(CMApplication.preferences.getString("token"))) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Starts the member-info fetch only when the network is available. Otherwise it shows a toast
     * and fetches nothing. The header then stays as it was until the next initActions or visible
     * call tries again.
     */
    private void loadingData() {
        if (AbAppUtil.isNetworkAvailable(getActivity())) {
            new ThreadWithProgressDialog().Run(getActivity(), new loaddata(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * Task passed to ThreadWithProgressDialog. TaskMain does the request and OnTaskDone applies
     * its result, and the two share the outer memberInfoBean field.
     */
    class loaddata implements ThreadWithProgressDialogTask {
        @Override
        public boolean TaskMain() {
            // Uses the stored token, so it only makes sense when a token is present. Both callers
            // of loadingData check that first.
            memberInfoBean = CMApplication.cRequest.getUnitMemberinfo(CMApplication.preferences.getString("token"));

            // Returns true whatever came back, so a null result shows up only as a null
            // memberInfoBean in OnTaskDone.
            return true;
        }

        /**
         * Dismisses the loading dialog first, so it closes even when the result is null. With a
         * result, it shows it and saves it to the preferences.
         */
        @Override
        public boolean OnTaskDone() {
            try {
                LoadDialog.dismiss(getActivity());
                if (memberInfoBean != null) {
                    ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + memberInfoBean.getImgUrl(), iv_head, mOptions);
                    tv_name.setText(memberInfoBean.getUsername());
                    tv_phone.setText(memberInfoBean.getPhone());
                    // Caching the three values lets the next initActions or visible call take the
                    // cache branch. If the server returns an empty phone, an empty phone is
                    // stored, and the next visit fetches again.
                    CMApplication.preferences.saveString("imghead", memberInfoBean.getImgUrl());
                    CMApplication.preferences.saveString("name", memberInfoBean.getUsername());
                    CMApplication.preferences.saveString("phone", memberInfoBean.getPhone());


                }

            } catch (Exception e) {
                // Any exception during dismissal or display is printed and swallowed. The method
                // still returns true, and the values saved before the failure remain.
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Returns false and does nothing on dismissal.
         */
        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }
}
