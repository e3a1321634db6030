/*
 * Shows the details of one community group-buy goods item. onCreate binds the views, sets up the
 * description WebView and starts LoadData through ThreadWithProgressDialog. LoadData fetches the
 * goods by the "id" intent extra, and its completion callback runs content(), which fills the
 * title, pickup addresses, prices, group scroller, HTML description, square top image and end-time
 * countdown. onClick handles share, order, home, rules and the groups popup, and switches the
 * address text between a two-entry view and a full view. The goods model and its groups list are
 * fields written by the load task and then read by content(), the click handlers and the popup, so
 * most actions only work once the load has finished.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.adapter.CommunityGroupBuyGroupsItemAdapter;
import com.renrano.communityuser.adapter.CommunityGroupBuyGroupsItemPopupWindowAdapter;
import com.renrano.communityuser.bean.GroupBuyAddressModels;
import com.renrano.communityuser.bean.GroupBuyGoodsGroupsModels;
import com.renrano.communityuser.bean.GroupBuyGoodsModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;
import com.renrano.communityuser.util.AbDateUtil;
import com.renrano.communityuser.util.AbStrUtil;
import com.renrano.communityuser.view.LimitScrollerView;

import java.util.Date;
import java.util.List;

/**
 * 社区团购
 */
public class CommunityGroupBuyViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares one options object: images shown through ImageLoader are
     * cached both in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private LinearLayout ll_net;
    private LinearLayout back_layout;
    private TextView title_name;
    /**
     * Set in onCreate before initViews runs, and used as the Context for intents, adapters,
     * inflation and the load task.
     */
    private CommunityGroupBuyViewActivity mActivity;
    /**
     * 顶部图片
     */
    private ImageView img;
    /***
     * 商品标题
     */
    private TextView tv_title;
    /***
     * 商品地址
     */
    private TextView tv_address;
    /***
     * 团购价
     */
    private TextView tv_money;
    /***
     * 单笔价格
     */
    private TextView tv_dmoney;
    /***
     * 已团数量
     */
    private TextView tv_number;
    /***
     * 几人团
     */
    private TextView tv_number_people;
    /***
     * 剩余天数
     */
    private TextView tv_day;
    /***
     * 剩余时
     */
    private TextView tv_hour;
    /***
     * 剩余分
     */
    private TextView tv_minute;
    /***
     * 剩余秒
     */
    private TextView tv_second;
    /***
     * 更多
     */
    private TextView tv_more;
    /***
     * 多少钱开团
     */
    private TextView tv_money_;
    /***
     * 拼团队伍
     */
    private LinearLayout ll_item;
    /***
     * 拼团队伍
     */
    private LimitScrollerView limitScroll;
    /****
     * 立即购买
     */
    private LinearLayout ll_buy;
    /***
     * 玩法
     */
    private TextView tv_gz;
    /***
     * 首页
     */
    private LinearLayout ll_home;
    /***
     * 添加
     */
    private LinearLayout ll_add;
    /**
     * Title-bar image on the right. initEvents swaps its drawable for the share icon, and clicking
     * it opens the same share popup as ll_add.
     */
    private ImageView iv_right;
    /***
     * 展开
     */
    private LinearLayout ll_zk;
    /***
     * 收起
     */
    private LinearLayout ll_sq;
    /**
     * 描述
     */
    private WebView wv;
    /**
     * Head and stylesheet placed in front of the goods' own HTML in content(). The description is
     * appended directly after the closing style tag. The rules limit images to the page width,
     * keep their aspect ratio and set body text styling.
     */
    private String html = "<!DOCTYPE html>" +
            "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0,minimum-scale=0.5 maximum-scale=2.0, user-scalable=yes\">" +
            "<meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\">" +
            "<meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">" +
            "body {font-family: Arial,\"microsoft yahei\",Verdana; padding: 0; margin:0; font-size:16px; color:#000; background: rgb(255,255,255); overflow-x:hidden; }" +
            "body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span,li class { -webkit-text-size-adjust: none}" +
            "h1,h2,h3,h4,h5,h6 { font-weight:normal; }" +
            "applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {    padding: 0;    margin: 0;    border: none}" +
            "img {padding:0; margin:0; vertical-align:top; border: none}" +
            "<li>,<ol>,ul {list-style: none outside none; padding: 0; margin: 0}" +
            "input[type=text],select {-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none;  font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}" +
            "body { width:100%;}p { color:#666; line-height:1.6em; margin-bottom:10px;} img { max-width:100%; width:auto !important; height:auto !important; margin-bottom:10px;}</style>";

    /**
     * Groups open for this goods, copied from groupBuyGoodsModels.getGroups() in OnTaskDone. The
     * scroller adapter and the popup adapter both receive this same list.
     */
    private List<GroupBuyGoodsGroupsModels> groupBuyGoodsGroupsModels;
    private CommunityGroupBuyGroupsItemAdapter communityGroupBuyGroupsItemAdapter;
    private CommunityGroupBuyGroupsItemPopupWindowAdapter communityGroupBuyGroupsItemPopupWindowAdapter;
    /**
     * Null until the load task stores a result. The share and "more" clicks check it before use,
     * and content() is only called once it is non-null.
     */
    private GroupBuyGoodsModels groupBuyGoodsModels;
    /**
     * Created only when the end time is still in the future. It is cancelled in onDestroy so that
     * ticks stop writing to the views of a finished activity.
     */
    private CountDownTimer countDownTimer;
    /**
     * 展开收起
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because initViews looks up every view by id.
        setContentView(R.layout.activity_community_groupbuyview);
        mActivity = this;
        // initViews also calls loadData and then initEvents, so the whole setup chain starts here.
        initViews();
    }

    @Override
    protected void initViews() {
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_dmoney = (TextView) findViewById(R.id.tv_dmoney);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_number_people = (TextView) findViewById(R.id.tv_number_people);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        tv_minute = (TextView) findViewById(R.id.tv_minute);
        tv_second = (TextView) findViewById(R.id.tv_second);
        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_money_ = (TextView) findViewById(R.id.tv_money_);
        tv_gz = (TextView) findViewById(R.id.tv_gz);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
        ll_zk = (LinearLayout) findViewById(R.id.ll_zk);
        ll_sq = (LinearLayout) findViewById(R.id.ll_sq);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);

        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        img = (ImageView) findViewById(R.id.img);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        limitScroll = (LimitScrollerView) findViewById(R.id.limitScroll);
        wv = (WebView) findViewById(R.id.web_content);

        WebChromeClient mChromeClient = new WebChromeClient();
        final WebSettings mSettings = wv.getSettings();
        // These settings are applied before content() loads any HTML. Wide viewport and overview
        // mode fit the description to the view's width, and LOAD_NO_CACHE fetches resources anew
        // on each load instead of reading the cache.
        mSettings.setJavaScriptEnabled(true);
        mSettings.setUseWideViewPort(true);
        mSettings.setAllowFileAccess(true);
        mSettings.setSupportZoom(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setDefaultFontSize(40);
        wv.setWebChromeClient(mChromeClient);

        // The group list and the buy bar stay hidden until OnTaskDone shows them. That happens
        // even when the model came back null, so no order can be started while the load is still
        // running.
        ll_item.setVisibility(View.GONE);
        ll_buy.setVisibility(View.GONE);

        // The load starts before any listener is attached. Its results reach the UI only through
        // LoadData.OnTaskDone.
        loadData();
        initEvents();
    }

    @Override
    protected void initEvents() {
        //返回键
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        ll_home.setOnClickListener(this);
        ll_buy.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        ll_add.setVisibility(View.VISIBLE);
        ll_add.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_right.setImageDrawable(getResources().getDrawable(R.mipmap.icon_groupbuy_share));
        ll_zk.setOnClickListener(this);
        ll_sq.setOnClickListener(this);
        tv_gz.setOnClickListener(this);
        // initActions only sets the title text.
        initActions();
    }

    @Override
    protected void initActions() {
        title_name.setText("社区团购");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
            case R.id.ll_add:
                // Share and add both open the share popup for the current goods, using its main
                // image as both image arguments. Nothing happens until groupBuyGoodsModels has
                // loaded.
                if (groupBuyGoodsModels != null)
                    showPopueWindowShare(groupBuyGoodsModels.getId(), groupBuyGoodsModels.getName(), AbConstant.BASESHARE_URL + "share/goods/info?id=" + groupBuyGoodsModels.getId(), groupBuyGoodsModels.getName(), AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(), AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(), 0, 0);
                break;
            case R.id.ll_buy:
                // The order screen gets the goods id copied straight from this activity's own
                // intent, together with an empty groupId and type "0".
                Intent order = new Intent(mActivity, CommunityGroupBuyAddOrderActivity.class);
                order.putExtra("id", getIntent().getStringExtra("id"));
                order.putExtra("groupId", "");
                order.putExtra("type", "0");
                startActivity(order);
                break;
            case R.id.ll_home:
                Intent groupbuy = new Intent(mActivity, CommunityGroupBuyActivity.class);
                startActivity(groupbuy);
                break;
            // Shows at most the first two addresses and ends with ll_sq hidden and ll_zk visible.
            // A null or empty address list leaves the text empty.
            case R.id.ll_sq:
                String str = "";
                if (groupBuyGoodsModels.getAddress() != null && groupBuyGoodsModels.getAddress().size() > 0) {
                    int p = groupBuyGoodsModels.getAddress().size();
                    if (groupBuyGoodsModels.getAddress().size() > 2) {
                        p = 2;
                        ll_zk.setVisibility(View.GONE);
                    }
                    for (int x = 0; x < p; x++) {
                        // The newline is dropped only after the entry whose index is the last of
                        // the full list, not the last shown. With 3 addresses, p is 2 and neither
                        // x+1 = 1 nor 2 equals 3, so the two-entry text ends with a trailing "\n".
                        str = str + "提货地址" + AbStrUtil.numberToChinese2((x + 1) + "") + "：" + ((GroupBuyAddressModels) groupBuyGoodsModels.getAddress().get(x)).getAddressName() + ((x + 1) == groupBuyGoodsModels.getAddress().size() ? "" : "\n");
                    }
                }
                tv_address.setText(str);
                ll_sq.setVisibility(View.GONE);
                ll_zk.setVisibility(View.VISIBLE);
                break;
            // Lists every address. With 3 addresses, entries 1 and 2 end in "\n" and entry 3 does
            // not. The toggle then shows ll_sq and hides ll_zk.
            case R.id.ll_zk:
                String str1 = "";
                if (groupBuyGoodsModels.getAddress() != null && groupBuyGoodsModels.getAddress().size() > 0) {
                    int p = groupBuyGoodsModels.getAddress().size();
                    for (int x = 0; x < p; x++) {
                        str1 = str1 + "提货地址" + AbStrUtil.numberToChinese2((x + 1) + "") + "：" + ((GroupBuyAddressModels) groupBuyGoodsModels.getAddress().get(x)).getAddressName() + ((x + 1) == groupBuyGoodsModels.getAddress().size() ? "" : "\n");
                    }
                }
                tv_address.setText(str1);
                ll_sq.setVisibility(View.VISIBLE);
                ll_zk.setVisibility(View.GONE);
                break;
            // Passes a display name and type "7" to AboutItemActivity, which uses them to choose
            // the page to show.
            case R.id.tv_gz:
                Intent item = new Intent(mActivity, AboutItemActivity.class);
                item.putExtra("name", "团购玩法");
                item.putExtra("type", "7");
                startActivity(item);
                break;
            case R.id.tv_more:
                if (groupBuyGoodsModels != null)
                    showPopueWindowGroups();
                break;
            case R.id.back_layout:
                finish();
                break;
        }
    }

    /**
     * Kept as a field so the close button's listener can dismiss it. A new popup replaces it each
     * time showPopueWindowGroups runs.
     */
    PopupWindow popupWindow;

    @Override
    protected void onResume() {
        super.onResume();
        // inspectNet comes from BaseActivity. On every resume the no-network banner is shown or
        // hidden to match, but the data is not reloaded here.
        if (!inspectNet()) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }

    /**
     * When offline, only a toast is shown and the views stay empty. Nothing else in this class
     * calls loadData again.
     */
    private void loadData() {
        if (AbAppUtil.isNetworkAvailable(mActivity)) {
            new ThreadWithProgressDialog().Run(mActivity, new LoadData(), "亲，正在努力加载...");
        } else {
            showToast("亲，请检查您的网络设置");
        }
    }

    /**
     * Must run after groupBuyGoodsModels is non-null and groupBuyGoodsGroupsModels has been
     * assigned, as OnTaskDone does. Each call builds a new adapter and possibly a new timer.
     */
    public void content() {
        tv_title.setText(groupBuyGoodsModels.getName());
        /*****************提货地址**************************/
        String str = "";
        if (groupBuyGoodsModels.getAddress() != null && groupBuyGoodsModels.getAddress().size() > 0) {
            int p = groupBuyGoodsModels.getAddress().size();
            // First display: with more than two addresses, only two are listed and ll_zk is shown;
            // otherwise all are listed and ll_zk is hidden. This method does not touch ll_sq's
            // visibility, so the layout decides it.
            if (groupBuyGoodsModels.getAddress().size() > 2) {
                p = 2;
                ll_zk.setVisibility(View.VISIBLE);
            } else {
                ll_zk.setVisibility(View.GONE);
            }
            for (int x = 0; x < p; x++) {
                str = str + "提货地址" + AbStrUtil.numberToChinese2((x + 1) + "") + "：" + ((GroupBuyAddressModels) groupBuyGoodsModels.getAddress().get(x)).getAddressName() + ((x + 1) == groupBuyGoodsModels.getAddress().size() ? "" : "\n");
            }
        }
        tv_address.setText(str);
        // Prices are shown exactly as the strings held in the model. Only the original price and
        // the opening price get a currency sign.
        tv_money.setText(groupBuyGoodsModels.getGroupOnPrice());
        tv_dmoney.setText("￥" + groupBuyGoodsModels.getOriginalPrice());//单笔价格=原价
        // setFlags replaces the paint's whole flag set with the strike-through flag alone.
        tv_dmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //删除线
        tv_number.setText("已团" + groupBuyGoodsModels.getAlreadyGroupNum() + "件");
        tv_number_people.setText(groupBuyGoodsModels.getGroupPeopleNum() + "人团");
        tv_money_.setText("￥" + groupBuyGoodsModels.getGroupOnPrice() + "开团");
        // A null group size becomes 0. A non-numeric string makes parseInt throw; OnTaskDone
        // catches the exception, and the rest of content() (description, image, countdown) is
        // never reached.
        communityGroupBuyGroupsItemAdapter = new CommunityGroupBuyGroupsItemAdapter(groupBuyGoodsGroupsModels, mActivity, 0,
                groupBuyGoodsModels.getGroupPeopleNum() != null ? Integer.parseInt(groupBuyGoodsModels.getGroupPeopleNum()) : 0 ,groupBuyGoodsModels.getId());
        limitScroll.setDataAdapter(communityGroupBuyGroupsItemAdapter);//设置数据
        limitScroll.startScroll();//启动自动滚动
        /***************底部描述***************************/
        wv.loadDataWithBaseURL(null, html + groupBuyGoodsModels.getContent(), "text/html", "utf-8", null);
        // The image loads asynchronously into img, using the shared cache options.
        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + groupBuyGoodsModels.getImgUrl(), img, mOptions);
        /***
         * 动态计算图片宽高
         */
        int wWidth = getResources().getDisplayMetrics().widthPixels;//屏幕宽度
        // Makes the top image square at the screen's width. For example, a 1080-pixel-wide screen
        // gives 1080×1080. When the existing params are present they are changed in place and take
        // effect at the next layout.
        ViewGroup.LayoutParams para = img.getLayoutParams();
        if (para == null) {
            para = new ViewGroup.LayoutParams(
                    wWidth,
                    wWidth);
        } else {
            para.width = wWidth;
            para.height = wWidth;
        }
        /***
         *  计算倒计时相差
         */
        long a = groupBuyGoodsModels.getEndTime() != null ? AbDateUtil.getDateByFormat(groupBuyGoodsModels.getEndTime(), "yyyy-MM-dd HH:mm:ss").getTime() : 0;//结束时间
        Date time = new Date();
        long b = time.getTime();//当前时间
        // Time left in milliseconds. An end time two hours away gives about 7,200,000. A missing
        // end time makes a equal 0, so maxTime is negative and the else branch shows zeros.
        long maxTime = a - b;

        if (maxTime > 0) {
            // The timer ticks once a second until maxTime runs out, and onFinish resets every box
            // to "00". A new timer is made on each call to content() and kept so that it is
            // cancelled when the activity is destroyed.
            countDownTimer = new CountDownTimer(maxTime, 1000) {
                // Each tick fills the boxes from the right: the seconds count is formatted, split
                // on ":", and the last part always goes to seconds.
                @Override
                public void onTick(long millisUntilFinished) {
                    String timestamp = AbDateUtil.formatSeconds(millisUntilFinished / 1000);
                    // The number of parts decides which boxes get zeros. For example, a formatted
                    // value of "05:03:20" has 3 parts, giving day "00", hour "05", minute "03" and
                    // second "20".
                    int index = timestamp.split(":").length;
                    String[] str = timestamp.split(":");
                    if (index == 4) {
                        tv_day.setText(str[0]);
                        tv_hour.setText(str[1]);
                        tv_minute.setText(str[2]);
                        tv_second.setText(str[3]);
                    } else if (index == 3) {
                        tv_day.setText("00");
                        tv_hour.setText(str[0]);
                        tv_minute.setText(str[1]);
                        tv_second.setText(str[2]);
                    } else if (index == 2) {
                        tv_day.setText("00");
                        tv_hour.setText("00");
                        tv_minute.setText(str[0]);
                        tv_second.setText(str[1]);
                    } else if (index == 1) {
                        tv_day.setText("00");
                        tv_hour.setText("00");
                        tv_minute.setText("00");
                        tv_second.setText(str[0]);
                    } else {
                        tv_day.setText("00");
                        tv_hour.setText("00");
                        tv_minute.setText("00");
                        tv_second.setText("00");
                    }
                }

                @Override
                public void onFinish() {
                    tv_day.setText("00");
                    tv_hour.setText("00");
                    tv_minute.setText("00");
                    tv_second.setText("00");
                }
            }.start();
        } else {
            // The end time is in the past, exactly now or missing, so no timer is created and
            // countDownTimer keeps any earlier value.
            tv_day.setText("00");
            tv_hour.setText("00");
            tv_minute.setText("00");
            tv_second.setText("00");
        }
    }

    /***
     * 查看更多商品拼团列表
     */
    private void showPopueWindowGroups() {
        // Builds a new popup each time it is opened. It lists the same groups as the scroller,
        // using its own adapter.
        View view = View.inflate(mActivity, R.layout.dialog_groups, null);
        final ListView listView = (ListView) view.findViewById(R.id.lv);
        ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
        //实例化一个PopuWindow 关联View
        int wWidth = getResources().getDisplayMetrics().widthPixels;//屏幕宽度
        int hHeight = getResources().getDisplayMetrics().heightPixels;//屏幕高度
        // The popup is sized to the full screen width and height in pixels.
        popupWindow = new PopupWindow(view, wWidth, hHeight);
        //设置动画
        popupWindow.setAnimationStyle(R.style.dialog);
        //点击Window,外部关闭它。
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Uses the same group-size parsing as content(), so a non-numeric value throws here as
        // well. This time there is no catch around it.
        communityGroupBuyGroupsItemPopupWindowAdapter = new CommunityGroupBuyGroupsItemPopupWindowAdapter(groupBuyGoodsGroupsModels, mActivity, 0,
                groupBuyGoodsModels.getGroupPeopleNum() != null ? Integer.parseInt(groupBuyGoodsModels.getGroupPeopleNum()) : 0,groupBuyGoodsModels.getId());
        listView.setAdapter(communityGroupBuyGroupsItemPopupWindowAdapter);
        //取消按钮
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Restores full window opacity on every dismissal, whether by the close icon or by a touch
        // outside. This undoes the 0.5 dimming applied just before the popup is shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        //设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window behind the popup. It must happen before showAtLocation so the
        // dimming is in place while the popup is visible.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The timer is null when content() never ran or the end time had already passed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /****
     * 商品详情
     */
    class LoadData implements ThreadWithProgressDialogTask {
        String json;
        String data;

        /**
         * Fetches the goods with the stored token and communityId plus this activity's "id" extra,
         * and stores the result directly in the activity field. It returns true whether or not a
         * model came back.
         */
        @Override
        public boolean TaskMain() {
            /**
             * 详情
             */
            groupBuyGoodsModels = CMApplication.cRequest.getGroupBuyGoods(CMApplication.preferences.getString("token"), CMApplication.preferences.getString("communityId"), getIntent().getStringExtra("id"));

            return true;
        }

        /**
         * Makes the group list and buy bar visible first. The page content is filled only when a
         * model exists. Any exception from content() is printed and swallowed, which can leave the
         * page partly filled.
         */
        @Override
        public boolean OnTaskDone() {
            try {
                ll_item.setVisibility(View.VISIBLE);
                ll_buy.setVisibility(View.VISIBLE);
                if (groupBuyGoodsModels != null) {
                    groupBuyGoodsGroupsModels = groupBuyGoodsModels.getGroups();//商品团队
                    content();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Returns false and does nothing else.
         */
        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
    }

}
