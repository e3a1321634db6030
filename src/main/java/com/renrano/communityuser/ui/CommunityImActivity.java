/*
 * Shows the user's subscribed interest channels and the full channel list for the current
 * community, lets the user add or remove subscriptions, and in selection mode returns a picked
 * channel to the caller. Setup runs through onCreate, initViews, initEvents and initActions, then
 * a first load. Every server call goes through loadData, which hands a LoadData task to
 * ThreadWithProgressDialog. The shared fields state and interestTypeId pick the request: click
 * handlers set them before calling loadData, and TaskMain reads them to choose a get, post or
 * delete call. OnTaskDone rebuilds four flow layouts from the fetched lists after a load, and
 * after a successful add or delete it resets state to 0 and reloads.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renrano.communityuser.BaseAppCompatActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityImListFlowAdapter;
import com.renrano.communityuser.bean.InterestolTypeModels;
import com.renrano.communityuser.bean.InterestolTypesModels;
import com.renrano.communityuser.fragment.ImFragment;
import com.renrano.communityuser.fragment.ImItemFragment;
import com.renrano.communityuser.net.AbHttpUtil;
import com.renrano.communityuser.parser.CommRequest;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.view.AppGridView;
import com.renrano.communityuser.view.AutoFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Implements both click interfaces itself, so one onClick serves the back and edit buttons and one
 * onItemClick serves both grid views, each switching on the view id.
 */
public class CommunityImActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Kept so anonymous listeners and loadData can pass this activity as a context.
     */
    private CommunityImActivity mActivity;
    private AbHttpUtil mAbHttpUtil = null;

    /**
     * Network warning banner; only onResume toggles it.
     */
    private LinearLayout ll_net;
    private LinearLayout ll_all;
    /**
     * Hidden in initViews and made visible when the first load result arrives, even if that
     * response is empty.
     */
    private LinearLayout ll_item;

    private LinearLayout back_layout;
    private TextView title_name;
    /**
     * Its text doubles as the edit-mode flag: "编辑" (Edit) means normal mode and "完成" (Done) means
     * edit mode, and the handlers compare this text rather than keeping a boolean.
     */
    private TextView tv_bj;//编辑
    private InterestolTypesModels interestolTypesModels;

    private GridView gvImg;
    private AppGridView gvImg1;
    private AppGridView gvImg2;
    private CommunityImListFlowAdapter adapter1;
    private CommunityImListFlowAdapter adapter2;
    private CommunityImListFlowAdapter adapter3;

    /**
     * Layouts 1 and 2 show the user's channels in normal and edit form; layouts 3 and 4 show all
     * channels in normal and add form. onClick keeps exactly one of each pair visible.
     */
    private AutoFlowLayout mFlowLayout1;
    private AutoFlowLayout mFlowLayout2;
    private AutoFlowLayout mFlowLayout3;
    private AutoFlowLayout mFlowLayout4;
    private LayoutInflater mLayoutInflater1;
    private LayoutInflater mLayoutInflater2;
    private LayoutInflater mLayoutInflater3;
    private LayoutInflater mLayoutInflater4;
    /**
     * Set by handlers before loadData and read by both TaskMain and OnTaskDone, so it must not
     * change between a request and its result. After a failed add or delete it stays at 1 or 2
     * until a handler sets it again.
     */
    private int state = 0;//0 加载类型，1添加新类型，2删除类型
    /**
     * Replaced, not refilled, by each load. Positions in layouts 1 and 2 and in gvImg1 index into
     * it, so the views and this list must come from the same load.
     */
    private List<InterestolTypeModels> modelsList = new ArrayList<InterestolTypeModels>();
    /**
     * Holds all channels; positions in layouts 3 and 4 and in gvImg2 index into it.
     */
    private List<InterestolTypeModels> modelsList2 = new ArrayList<InterestolTypeModels>();
    /**
     * Id sent with an add or delete request; each handler writes it together with the matching
     * state.
     */
    private String interestTypeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imlist);
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setDebug(true);
        mActivity = this;
        // initViews chains into initEvents and initActions, so all view setup and the first load
        // happen from here.
        initViews();
    }

    @Override
    protected void initViews() {
        gvImg1 = findViewById(R.id.gv_img1);
        gvImg2 = findViewById(R.id.gv_img2);

        mFlowLayout1 = (AutoFlowLayout) findViewById(R.id.afl_cotent1);
        mFlowLayout2 = (AutoFlowLayout) findViewById(R.id.afl_cotent2);
        mFlowLayout3 = (AutoFlowLayout) findViewById(R.id.afl_cotent3);
        mFlowLayout4 = (AutoFlowLayout) findViewById(R.id.afl_cotent4);

        mLayoutInflater1 = LayoutInflater.from(this);
        mLayoutInflater2 = LayoutInflater.from(this);
        mLayoutInflater3 = LayoutInflater.from(this);
        mLayoutInflater4 = LayoutInflater.from(this);
        ll_net = findViewById(R.id.ll_net);

        ll_all = findViewById(R.id.ll_all);
        ll_item = findViewById(R.id.ll_item);

        title_name = findViewById(R.id.title_name);
        back_layout = findViewById(R.id.back_layout);
        tv_bj = findViewById(R.id.tv_bj);
        // An "add" extra equal to "1" puts the screen in selection mode: the edit button and
        // ll_all are hidden, and a tap returns the channel instead of editing subscriptions.
        if ("1".equals(getIntent().getStringExtra("add"))) {
            tv_bj.setVisibility(View.GONE);
            ll_all.setVisibility(View.GONE);
        }
        // initEvents attaches listeners to the views looked up above, so it must run after those
        // lookups.
        initEvents();
        ll_item.setVisibility(View.GONE);
        // state is still 0 here, so the first load fetches both lists.
        loadData();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        tv_bj.setOnClickListener(this);
        gvImg1.setOnItemClickListener(this);
        gvImg2.setOnItemClickListener(this);

        // In selection mode a tap returns the channel's id and name with result code 2.
        // ImFragment.first is reset to 0 before finishing in both branches.
        mFlowLayout1.setOnItemClickListener(new AutoFlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if ("1".equals(getIntent().getStringExtra("add"))) {
                    ImFragment.first = 0;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", modelsList.get(position).getInterestTypeId());
                    bundle.putString("name", modelsList.get(position).getInterestTypeName());
                    intent.putExtras(bundle);
                    setResult(2, intent);
                    finish();
                } else {
                    // Outside selection mode, a tap is turned into a result only while the button
                    // reads "编辑", and only the id is sent, not the name.
                    if ("编辑".equals(tv_bj.getText().toString())) {
                        ImFragment.first = 0;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", modelsList.get(position).getInterestTypeId());
                        intent.putExtras(bundle);
                        setResult(2, intent);
                        finish();
                    }
                }
            }
        });
        mFlowLayout2.setOnItemClickListener(new AutoFlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Position 0 is the first channel, which layout 2 draws without a delete icon, so
                // it is never sent for deletion.
                if (position != 0) {
                    interestTypeId = modelsList.get(position).getInterestTypeId();
                    state = 2;//删除类型
                    loadData();
                }
            }
        });
        mFlowLayout3.setOnItemClickListener(new AutoFlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Layouts 3 and 4 list the same modelsList2, so a tap on either sends an add
                // request for that channel.
                interestTypeId = modelsList2.get(position).getInterestTypeId();
                state = 1;//添加类型
                loadData();
            }
        });
        mFlowLayout4.setOnItemClickListener(new AutoFlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                interestTypeId = modelsList2.get(position).getInterestTypeId();
                state = 1;//添加类型
                loadData();
            }
        });
        initActions();
    }


    @Override
    protected void initActions() {
        // Title reads "选择圈子" (choose a circle) in selection mode and "全部频道" (all channels)
        // otherwise.
        title_name.setText("1".equals(getIntent().getStringExtra("add")) ? "选择圈子" : "全部频道");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.tv_bj:
                // Entering edit mode swaps each pair to its editable form (2 and 4); leaving swaps
                // back to 1 and 3 and restores the "编辑" label that the click handlers test.
                if ("编辑".equals(tv_bj.getText().toString())) {
                    mFlowLayout1.setVisibility(View.GONE);
                    mFlowLayout2.setVisibility(View.VISIBLE);
                    mFlowLayout3.setVisibility(View.GONE);
                    mFlowLayout4.setVisibility(View.VISIBLE);
                    tv_bj.setText("完成");
                } else {
                    mFlowLayout1.setVisibility(View.VISIBLE);
                    mFlowLayout2.setVisibility(View.GONE);
                    mFlowLayout3.setVisibility(View.VISIBLE);
                    mFlowLayout4.setVisibility(View.GONE);
                    tv_bj.setText("编辑");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inspectNet comes from the base class; the banner is refreshed on every resume, while
        // loadData checks the network on its own.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid handlers follow the flow layouts: gv_img1 returns the id and name in selection
        // mode, returns the id in normal mode, and deletes while editing. gv_img2 adds.
        switch (parent.getId()) {
            case R.id.gv_img1:
                if ("1".equals(getIntent().getStringExtra("add"))) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", modelsList.get(position).getInterestTypeId());
                    bundle.putString("name", modelsList.get(position).getInterestTypeName());
                    intent.putExtras(bundle);
                    setResult(2, intent);
                    finish();
                } else {
                    if ("编辑".equals(tv_bj.getText().toString())) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", modelsList.get(position).getInterestTypeId());
                        intent.putExtras(bundle);
                        setResult(2, intent);
                        finish();
                    } else {
                        // As in layout 2, the first channel is never deleted.
                        if (position != 0) {
                            state = 2;//删除
                            interestTypeId = modelsList.get(position).getInterestTypeId();
                            loadData();
                        }

                    }
                }
                break;
            case R.id.gv_img2:
                interestTypeId = modelsList2.get(position).getInterestTypeId();
                state = 1;//添加
                loadData();
                break;
            default:
                break;
        }

    }


    /**
     * With no network it only shows a toast and leaves state as it is, so the next call repeats
     * the same kind of request.
     */
    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            // The task reads state and interestTypeId when it runs, not when it is created, so
            // both must be set before this call.
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * TaskMain performs the request and stores the raw response in json, and OnTaskDone interprets
     * it. The data field receives the "data" value of add and delete responses.
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String data;
        String json;

        @Override
        public boolean TaskMain() {
            // Token and community id are read from stored preferences on each call. A state
            // outside 0 to 2 leaves json null.
            if (state == 0) {
                json = CMApplication.cRequest.getInterestolType(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"));
            } else if (state == 1) {
                json = CMApplication.cRequest.postInterestolType(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), interestTypeId);
            } else if (state == 2) {
                json = CMApplication.cRequest.deleteInterestolType(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), interestTypeId);
            }
            // Returns true even when the request yields null; OnTaskDone checks json itself.
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                if (state == 0) {
                    // Made visible before the null check, so the section appears even when the
                    // response is empty.
                    ll_item.setVisibility(View.VISIBLE);
                    if (json != null && !json.equals("")) {
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        Gson gson = new Gson();
                        // CommRequest.getJsonData extracts the payload handed to Gson. A null
                        // model means no usable lists, and then code decides between the popup and
                        // closing the screen.
                        interestolTypesModels = gson.fromJson(CommRequest.getJsonData(json), InterestolTypesModels.class);
                        if (interestolTypesModels != null) {
                            // All four layouts are cleared before rebuilding, so view positions
                            // line up with the new lists that the click handlers index.
                            modelsList.clear();
                            modelsList2.clear();
                            mFlowLayout1.clearViews();
                            mFlowLayout2.clearViews();
                            mFlowLayout3.clearViews();
                            mFlowLayout4.clearViews();
                            modelsList = interestolTypesModels.getMyInterestType();

                            Random random = new Random();
                            for (int i = 0; i < modelsList.size(); i++) {
                                // nextInt(4) yields 0 to 3, so a is 1 to 4; for example a draw of
                                // 2 gives a = 3, the bg_im3 background and the im3 text color.
                                // Layouts 1 and 2 draw separately, so a channel's color may differ
                                // between normal and edit form.
                                int a = random.nextInt(4) + 1;
                                View layout = mLayoutInflater1.inflate(R.layout.lv_community_im_item, null);
                                LinearLayout ll = layout.findViewById(R.id.ll);
                                TextView textView = (TextView) layout.findViewById(R.id.tv_title);
                                ImageView iv = (ImageView) layout.findViewById(R.id.iv_img);
                                // The icon is hidden in normal form; the second loop leaves it
                                // visible as the delete mark on every channel but the first.
                                iv.setVisibility(View.GONE);
                                if (a == 1) {
                                    ll.setBackground(getResources().getDrawable(R.drawable.bg_im1));
                                    textView.setTextColor(getResources().getColor(R.color.im1));
                                } else if (a == 2) {
                                    ll.setBackground(getResources().getDrawable(R.drawable.bg_im2));
                                    textView.setTextColor(getResources().getColor(R.color.im2));
                                } else if (a == 3) {
                                    ll.setBackground(getResources().getDrawable(R.drawable.bg_im3));
                                    textView.setTextColor(getResources().getColor(R.color.im3));

                                } else if (a == 4) {
                                    ll.setBackground(getResources().getDrawable(R.drawable.bg_im4));
                                    textView.setTextColor(getResources().getColor(R.color.im4));
                                }
                                textView.setText(modelsList.get(i).getInterestTypeName());
                                mFlowLayout1.addView(layout);
                            }
                            // Builds the edit form in layout 2 from the same list, one view per
                            // channel in the same order.
                            for (int i = 0; i < modelsList.size(); i++) {
                                int a = random.nextInt(4) + 1;
                                View layout = mLayoutInflater2.inflate(R.layout.lv_community_im_item, null);
                                TextView textView = (TextView) layout.findViewById(R.id.tv_title);
                                ImageView iv = (ImageView) layout.findViewById(R.id.iv_img);
                                LinearLayout ll = layout.findViewById(R.id.ll);
                                textView.setText(modelsList.get(i).getInterestTypeName());
                                if (a == 1) {
                                    ll.setBackground(getResources().getDrawable(R.drawable.bg_im1));
                                    textView.setTextColor(getResources().getColor(R.color.im1));
                                } else if (a == 2) {
                                    ll.setBackground(getResources().getDrawable(R.drawable.bg_im2));
                                    textView.setTextColor(getResources().getColor(R.color.im2));
                                } else if (a == 3) {
                                    ll.setBackground(getResources().getDrawable(R.drawable.bg_im3));
                                    textView.setTextColor(getResources().getColor(R.color.im3));

                                } else if (a == 4) {
                                    ll.setBackground(getResources().getDrawable(R.drawable.bg_im4));
                                    textView.setTextColor(getResources().getColor(R.color.im4));
                                }
                                //第一个频道不显示删除图标，不可删除
                                if (i == 0) {
                                    iv.setVisibility(View.GONE);
                                }
                                mFlowLayout2.addView(layout);
                            }
                            // The all-channels list is fetched with the same response and feeds
                            // layouts 3 and 4.
                            modelsList2 = interestolTypesModels.getAllInterestType();
                            for (int j = 0; j < modelsList2.size(); j++) {
                                // One draw q colors both copies, so a channel keeps the same color
                                // in its normal and add forms.
                                int q = random.nextInt(4) + 1;
                                View layout1 = mLayoutInflater3.inflate(R.layout.lv_community_im_item, null);
                                View layout2 = mLayoutInflater4.inflate(R.layout.lv_community_im_item, null);
                                TextView textView = (TextView) layout1.findViewById(R.id.tv_title);
                                ImageView iv = (ImageView) layout1.findViewById(R.id.iv_img);
                                textView.setText(modelsList2.get(j).getInterestTypeName());
                                LinearLayout ll1 = layout1.findViewById(R.id.ll);

                                TextView textView1 = (TextView) layout2.findViewById(R.id.tv_title);
                                ImageView iv1 = (ImageView) layout2.findViewById(R.id.iv_img);

                                // Only the add-form copy keeps its icon, switched to the add
                                // image; the normal copy's icon is hidden below.
                                iv1.setImageResource(R.mipmap.icon_ca_add);
                                textView1.setText(modelsList2.get(j).getInterestTypeName());
                                LinearLayout ll2 = layout2.findViewById(R.id.ll);
                                if (q == 1) {
                                    ll1.setBackground(getResources().getDrawable(R.drawable.bg_im1));
                                    textView.setTextColor(getResources().getColor(R.color.im1));
                                    ll2.setBackground(getResources().getDrawable(R.drawable.bg_im1));
                                    textView1.setTextColor(getResources().getColor(R.color.im1));
                                } else if (q == 2) {
                                    ll1.setBackground(getResources().getDrawable(R.drawable.bg_im2));
                                    textView.setTextColor(getResources().getColor(R.color.im2));
                                    ll2.setBackground(getResources().getDrawable(R.drawable.bg_im2));
                                    textView1.setTextColor(getResources().getColor(R.color.im2));
                                } else if (q == 3) {
                                    ll1.setBackground(getResources().getDrawable(R.drawable.bg_im3));
                                    textView.setTextColor(getResources().getColor(R.color.im3));
                                    ll2.setBackground(getResources().getDrawable(R.drawable.bg_im3));
                                    textView1.setTextColor(getResources().getColor(R.color.im3));

                                } else if (q == 4) {
                                    ll1.setBackground(getResources().getDrawable(R.drawable.bg_im4));
                                    textView.setTextColor(getResources().getColor(R.color.im4));
                                    ll2.setBackground(getResources().getDrawable(R.drawable.bg_im4));
                                    textView1.setTextColor(getResources().getColor(R.color.im4));
                                }
                                iv.setVisibility(View.GONE);
                                mFlowLayout3.addView(layout1);
                                mFlowLayout4.addView(layout2);
                            }
                        } else {
                            // Code "403" opens the popup; any other code shows the server message
                            // and closes the screen.
                            if ("403".equals(code)) {
                                showPopueWindowHouse1();
                            } else {
                                showToast(message);
                                finish();
                            }

                        }
                    }
                } else if (state == 1 || state == 2) {
                    if (json != null && !json.equals("")) {
                        data = new JSONObject(json).optString("data");
                        String message = new JSONObject(json).optString("message");
                        String code = new JSONObject(json).optString("code");
                        // Codes "201" and "204" are handled alike: show the message, reset state
                        // to 0 and reload so both lists reflect the change, and set the static
                        // fields ImFragment.first and ImItemFragment.nochange to 0.
                        if (code.equals("201")) {
                            showToast(message);
                            // state must return to 0 before loadData, because the new task reads
                            // it to choose the request.
                            state = 0;
                            loadData();
                            ImFragment.first = 0;
                            ImItemFragment.nochange = 0;
                        } else if (code.equals("204")) {
                            showToast(message);
                            state = 0;
                            loadData();
                            ImFragment.first = 0;
                            ImItemFragment.nochange = 0;
                        } else {
                            // Any other code only shows the message; state keeps its value of 1 or
                            // 2.
                            showToast(message);
                        }
                    } else {
                        // An empty or null response after an add or delete only shows this toast.
                        showToast("亲，没有数据哦");
                    }
                }
            } catch (Exception e) {
                // A JSON parse failure or any other exception in the rebuild ends here with just a
                // stack trace, and the layouts may be left partly rebuilt.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            // Returns false, unlike the other two task methods.
            return false;
        }
    }




    /**
     * Kept in a field so the button listeners can dismiss the same instance.
     */
    PopupWindow popupWindow;
    //非业主提示
    private void showPopueWindowHouse1() {
        // The "house" preference is set to false as soon as this prompt is shown.
        CMApplication.preferences.saveBoolean("house", false);
        View inflate = View.inflate(mActivity, R.layout.dialog_house, null);
        RelativeLayout rl_go = inflate.findViewById(R.id.rl_go);
        ImageView iv_close = inflate.findViewById(R.id.iv_close);
        // The popup is sized to the full display width and height.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        popupWindow = new PopupWindow(inflate, width, height);
        popupWindow.setAnimationStyle(R.style.dialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Dismisses first, which runs the dismiss listener and restores the window alpha, then
        // opens CommunityHouseActivity.
        rl_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(mActivity, CommunityHouseActivity.class);
                startActivity(intent);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        // Runs however the popup closes (go button, close icon or outside touch), so the dimming
        // set below is always undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭弹窗时恢复背景不透明
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;       //0.0-1.0
                getWindow().setAttributes(lp);
            }
        });
        // Dims the activity window to half opacity while the popup is up; the dismiss listener
        // sets it back to 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;       //0.0-1.0
        getWindow().setAttributes(lp);
        // Shown centered, shifted 50 pixels down from the center.
        popupWindow.showAtLocation(inflate, Gravity.CENTER, 0, 50);
    }

}
