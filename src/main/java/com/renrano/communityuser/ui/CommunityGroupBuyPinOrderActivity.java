/*
 * Shows one group-buy group with its goods details, a grid of member slots and a countdown to the
 * group's deadline, and lets the user share it, read the rules or join. initViews starts LoadData
 * at once. LoadData fetches the group by the groupId extra into groupBuyGoodsModels, and on
 * completion content() fills the views from it. content() also sets groupPeopleNum and peopleNum.
 * The buy click and the bottom bar both branch on the same test, whether the group is full. The
 * CountDownTimer is created in content() and runs only while the group is still within its time
 * and not full.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityGroupBuyPinItemdapter;
import com.renrano.communityuser.bean.GroupBuyGoodsGroupsModels;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.view.AppGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityGroupBuyPinOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by all instances; caches the goods image in memory and on disk when content()
     * displays it.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private CommunityGroupBuyPinOrderActivity mActivity;

    private LinearLayout ll_net;
    private LinearLayout back_layout;
    private TextView title_name;
    private LinearLayout ll_item;
    private TextView tv_title;
    private TextView tv_money;
    private TextView tv_dmoney;
    private TextView tv_num;
    private TextView tv_number;
    private TextView tv_number_people;
    private TextView tv_money_;
    private LinearLayout ll_buy;
    private ImageView img;
    private AppGridView gridView;
    private CommunityGroupBuyPinItemdapter communityGroupBuyPinItemdapter;
    /**
     * Set by LoadData and null until then or after a failed fetch. The share click checks it for
     * null, while the buy click depends on the counts below.
     */
    private GroupBuyGoodsModels groupBuyGoodsModels;
    private ImageView iv_right;
    private LinearLayout ll_add;
    private TextView tv_hour;
    private TextView tv_minute;
    private TextView tv_second;
    private LinearLayout ll1, ll2;
    private TextView tv_gz;
    private int state = 0;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_groupbuy_pinorder);
        mActivity = this;
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_dmoney = (TextView) findViewById(R.id.tv_dmoney);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_number_people = (TextView) findViewById(R.id.tv_number_people);
        tv_money_ = (TextView) findViewById(R.id.tv_money_);
        ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        tv_minute = (TextView) findViewById(R.id.tv_minute);
        tv_second = (TextView) findViewById(R.id.tv_second);
        img = (ImageView) findViewById(R.id.img);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        gridView = (AppGridView) findViewById(R.id.gridview);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        // Hidden until OnTaskDone makes it visible, which happens even when the fetch returns
        // null.
        ll_item.setVisibility(View.GONE);
        tv_gz = (TextView) findViewById(R.id.tv_gz);
        // Loading starts before initEvents attaches the click listeners.
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll_buy.setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
        // The title text is blanked. ll_add and iv_right both open the same share popup.
        title_name.setText("");
        ll_add.setVisibility(View.VISIBLE);
        ll_add.setOnClickListener(this);
        tv_gz.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_right.setImageDrawable(getResources().getDrawable(R.mipmap.icon_groupbuy_share));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.tv_gz:
                Intent intent = new Intent(mActivity, AboutItemActivity.class);
                intent.putExtra("name", "团购玩法");
                // Opens the rules page by passing a display name and type "7" to
                // AboutItemActivity.
                intent.putExtra("type", "7");
                startActivity(intent);
                break;
            case R.id.ll_add:
            case R.id.iv_right:
                if (groupBuyGoodsModels != null) {
                    // The share popup method is inherited. The link is BASESHARE_URL plus
                    // share/groupOn?id= plus the groupId extra, and the goods image URL is passed
                    // twice.
                    showPopueWindowShare(getIntent().getStringExtra("groupId"), groupBuyGoodsModels.getName(),
                            AbConstant.BASESHARE_URL + "share/groupOn?id=" + getIntent().getStringExtra("groupId"),
                            groupBuyGoodsModels.getContent(),
                            AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(),
                            AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(), 4, 0);
                }
                break;
            case R.id.ll_buy:
                // A full group sends the user to the group-buy list instead of joining. Before
                // content() runs, both counts are 0, so a tap during loading also takes this
                // branch.
                if (groupPeopleNum <= peopleNum) {
                    startActivity(new Intent(mActivity, CommunityGroupBuyActivity.class));
                    finish();
                } else {
                    // An open group leads to the order screen to join it, with type "1", the goods
                    // id and the groupId.
                    Intent intent1 = new Intent(mActivity, CommunityGroupBuyAddOrderActivity.class);
                    intent1.putExtra("id", groupBuyGoodsModels.getId());
                    intent1.putExtra("groupId", getIntent().getStringExtra("groupId"));
                    intent1.putExtra("type", "1");
                    startActivity(intent1);
                    finish();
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
            ThreadWithProgressDialog mThreadProgressDialog = new ThreadWithProgressDialog();
            mThreadProgressDialog.Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    class LoadData implements ThreadWithProgressDialogTask {
        String json;
        String data;

        @Override
        public boolean TaskMain() {
            // The fetched model goes straight into the field that OnTaskDone, content() and
            // onClick read. The method always returns true.
            groupBuyGoodsModels = CMApplication.cRequest.getGroupBuyCtInfo(CMApplication.preferences.getString("token"), getIntent().getStringExtra("groupId"));

            return true;
        }

        @Override
        public boolean OnTaskDone() {
            try {
                // ll_item is shown before the null check, so a failed fetch still reveals the
                // block with the layout's default contents.
                ll_item.setVisibility(View.VISIBLE);
                if (groupBuyGoodsModels != null) {
                    content();
                }

            } catch (Exception e) {
                // Exceptions from content(), such as a non-numeric group size reaching parseInt,
                // are only logged and leave the views partly filled.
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
     * Required group size and actual member count, both 0 until content() runs; onClick compares
     * them for the buy button.
     */
    int groupPeopleNum;
    int peopleNum;

    public void content() {
        tv_title.setText(groupBuyGoodsModels.getName());
        tv_money.setText(groupBuyGoodsModels.getGroupOnPrice());
        // A null price or count is shown as empty text rather than "null". The original price is
        // drawn with a strike-through.
        tv_dmoney.setText("￥" + (groupBuyGoodsModels.getOriginalPrice() != null ? groupBuyGoodsModels.getOriginalPrice() : ""));
        tv_dmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_number.setText("已团" + (groupBuyGoodsModels.getAlreadyGroupNum() != null ? groupBuyGoodsModels.getAlreadyGroupNum() : "") + "件");
        tv_number_people.setText((groupBuyGoodsModels.getGroupPeopleNum() != null ? groupBuyGoodsModels.getGroupPeopleNum() : "") + "人团");
        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(), img, mOptions);

        List<GroupBuyGoodsGroupsModels> groupBuyGoodsGroupsModelsList = groupBuyGoodsModels.getMembers();

        // A null group size counts as 0. Any other value must parse as an integer, or content()
        // stops here with an exception.
        groupPeopleNum = groupBuyGoodsModels.getGroupPeopleNum() == null ? 0 : Integer.parseInt(groupBuyGoodsModels.getGroupPeopleNum());
        // Taken before padding, so peopleNum counts real members only.
        peopleNum = groupBuyGoodsGroupsModelsList.size();
        // Pad the member list with empty slots up to the group size, or trim it down to the group size
        if (groupBuyGoodsGroupsModelsList.size() > 0) {
            if (groupPeopleNum > groupBuyGoodsGroupsModelsList.size()) {
                // For a 3-person group with 1 member, i is 2 and two blank slots are appended,
                // giving 3 entries.
                int i = groupPeopleNum - groupBuyGoodsGroupsModelsList.size();
                if (i > 0) {
                    for (int j = 0; j < i; j++) {
                        GroupBuyGoodsGroupsModels groupBuyGoodsGroupsModels = new GroupBuyGoodsGroupsModels();
                        groupBuyGoodsGroupsModels.setMemberName("");
                        groupBuyGoodsGroupsModels.setMemberImgUrl("");
                        groupBuyGoodsGroupsModelsList.add(groupBuyGoodsGroupsModels);

                    }
                }
            } else if (groupPeopleNum < groupBuyGoodsGroupsModelsList.size()) {
                // With 5 members in a 3-person group, only the first 3 are shown, while peopleNum
                // stays 5 and the group counts as full.
                groupBuyGoodsGroupsModelsList = groupBuyGoodsGroupsModelsList.subList(0, groupPeopleNum);
            }
        } else {
            // With no members, the grid gets groupPeopleNum blank slots, for example 3 blanks for
            // a 3-person group.
            groupBuyGoodsGroupsModelsList = new ArrayList<>();
            for (int j = 0; j < groupPeopleNum; j++) {
                GroupBuyGoodsGroupsModels groupBuyGoodsGroupsModels = new GroupBuyGoodsGroupsModels();
                groupBuyGoodsGroupsModels.setMemberName("");
                groupBuyGoodsGroupsModels.setMemberImgUrl("");
                groupBuyGoodsGroupsModelsList.add(groupBuyGoodsGroupsModels);
            }
        }
        // The list now holds exactly groupPeopleNum entries, so one column per slot puts every
        // slot in a single row.
        gridView.setNumColumns(groupPeopleNum);
        communityGroupBuyPinItemdapter = new CommunityGroupBuyPinItemdapter(groupBuyGoodsGroupsModelsList, mActivity, groupPeopleNum);
        gridView.setAdapter(communityGroupBuyPinItemdapter);

        long t = 0, cTime = 0;
        t = new Date().getTime();
        // Without a creation time cTime is 0, so time comes out far below zero and the countdown
        // shows zeros.
        cTime = groupBuyGoodsModels.getCreateTime() != null ? AbDateUtil.getDateByFormat(groupBuyGoodsModels.getCreateTime(), "yyyy-MM-dd HH:mm:ss").getTime() : 0;

        // The group stays open for 24 hours after creation
        long time = cTime + 86400000 - t;
        // Example: a group created at 09:00 and viewed at 15:00 the same day gives time = 18 hours
        // = 64,800,000 ms, and the timer starts if slots are still free.
        if (time > 0 && groupPeopleNum > peopleNum) {
            // This timer is cancelled in onDestroy, so it stops ticking once the activity is gone.
            countDownTimer = new CountDownTimer(time, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, rounded down. The formatted text is split on colons, and
                    // the parts fill the hour, minute and second fields from the right.
                    long start_ts = millisUntilFinished / 1000;
                    String s = AbDateUtil.formatSeconds1(start_ts);
                    int count = s.split(":").length;
                    String[] sec = s.split(":");
                    // Three parts fill all fields. Two parts fill minutes and seconds, and one
                    // part fills seconds only, with the missing fields set to "00".
                    if (count == 3) {
                        tv_hour.setText(sec[0]);
                        tv_minute.setText(sec[1]);
                        tv_second.setText(sec[2]);
                    } else if (count == 2) {
                        tv_hour.setText("00");
                        tv_minute.setText(sec[0]);
                        tv_second.setText(sec[1]);
                    } else if (count == 1) {
                        tv_hour.setText("00");
                        tv_minute.setText("00");
                        tv_second.setText(sec[0]);
                    } else {
                        tv_hour.setText("00");
                        tv_minute.setText("00");
                        tv_second.setText("00");
                    }
                }

                @Override
                public void onFinish() {
                    tv_hour.setText("00");
                    tv_minute.setText("00");
                    tv_second.setText("00");
                }
            }.start();
        } else {
            // A group that has expired, has no creation time or is already full shows 00:00:00
            // with no timer running.
            tv_hour.setText("00");
            tv_minute.setText("00");
            tv_second.setText("00");
        }
        // Same fullness test as the buy click: a full group shows ll2 and relabels the button, and
        // an open group shows ll1.
        if (groupPeopleNum <= peopleNum) {
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.VISIBLE);
            tv_money_.setText("去首页逛逛");
        } else {
            ll1.setVisibility(View.VISIBLE);
            ll2.setVisibility(View.GONE);
            tv_money_.setText("立即拼团");
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // The field is null when content() never started a timer, for example for a full or
        // expired group.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
