/*
 * Shows the splash screen, made up of a banner image fetched from the server and a three-second
 * skip countdown, and then routes into MainActivity. The Load task first fetches the banner (state
 * 0), shows it and starts TimeCount. Tapping the image cancels the countdown, switches to state 1
 * and reruns Load to post the banner id; a "200" reply then leads to login with the banner url.
 * Timeout and the skip control call login without a url. login reconnects the Rong IM client when
 * a token is stored, clears the session if that fails, and always finishes into MainActivity.
 */
package com.renrano.communityuser.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.bean.BannerModels;
import com.renrano.communityuser.global.AbConstant;
import com.renrano.communityuser.tools.ThreadWithProgressDialog;
import com.renrano.communityuser.tools.ThreadWithProgressDialogTask;
import com.renrano.communityuser.util.AbAppUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 启动页
 *
 */
public class StartActivity extends FragmentActivity {
    /**
     * 0 means fetch the splash banner, and 1 means report a tap on it. Only the image click sets
     * it to 1.
     */
    private int state = 0;

    private ImageView imageView1;

    private TextView tv_time;

    private BannerModels bannerModels;

    private LinearLayout ll_tg;

    /**
     * id and url come from the fetched banner. id is posted when the banner is tapped, and url is
     * handed to MainActivity by login(1).
     */
    private String id;

    private RelativeLayout rl;

    /**
     * Created in onCreate, but started only once the state 0 load has finished.
     */
    private TimeCount time1;

    private String url;

    Timer time;

    TimerTask MyTimer;

    /**
     * Shared across instances; images are cached both in memory and on disk.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .build();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        imageView1 = (ImageView) findViewById(R.id.imageView1);

        tv_time = (TextView) findViewById(R.id.tv_time);
        ll_tg = (LinearLayout) findViewById(R.id.ll_tg);
        rl = (RelativeLayout) findViewById(R.id.rl);
        // These two keys are blanked on every launch.
        CMApplication.preferences.saveString("ids1", "");
        CMApplication.preferences.saveString("idsPartybuild", "");
        // API 19 is KitKat, the first level that has the translucent status bar and navigation bar
        // flags.
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // 创建CountDownTimer对象
        time1 = new TimeCount(3000, 1000);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is cancelled first so its onFinish cannot also call login while
                // the tap is being reported.
                time1.cancel();
                state = 1;
                loadData();
            }
        });

        ll_tg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time1.cancel();
                login(0);
            }
        });
        loadData();
    }

    private void loadData() {
        // The image stays hidden while loading. Without network only a short toast (duration 0 is
        // Toast.LENGTH_SHORT) appears, the countdown never starts, and only the skip control leads
        // onward.
        if (AbAppUtil.isNetworkAvailable(this)) {
            imageView1.setVisibility(View.GONE);
            new ThreadWithProgressDialog().Run(this,
                    new Load(),
                    "亲，正在努力加载...");
        } else {
            Toast.makeText(this, "亲，请检查您的网络设置", 0).show();
        }
    }

    class Load implements ThreadWithProgressDialogTask {
        String data;
        String json;
        @Override
        public boolean TaskMain() {
            if (state == 0) {
                // State 0 loads the banner model. State 1 posts the stored id and keeps the raw
                // reply in json.
                bannerModels = CMApplication.cRequest.getHomepageBannerStart();
            } else if (state == 1) {
                json = CMApplication.cRequest.putHomepageBannerStart(id);
            }
            return true;
        }

        @Override

        public boolean OnTaskDone() {
            try {
                if (state == 0) {
                    // If no banner came back, the bundled start image is used. In both cases the
                    // image is shown and the countdown begins.
                    if (bannerModels != null) {
                        id = bannerModels.getId();
                        url = bannerModels.getUrl();
                        ImageLoader.getInstance().displayImage(AbConstant.BASEIMG_URL + bannerModels.getImgUrl(), imageView1, mOptions);
                    } else {
                        imageView1.setImageDrawable(getResources().getDrawable(R.mipmap.start));
                    }
                    imageView1.setVisibility(View.VISIBLE);
                    time1.start();
                } else if (state == 1) {
                    // Only code "200" proceeds to login(1). Any other code, an empty reply or a
                    // parse error leaves the splash on screen with the countdown already
                    // cancelled.
                    if (json != null && !json.equals("")) {
                        data = new JSONObject(json).optString("data");

                        String code = new JSONObject(json).optString("code");
                        if (code.equals("200")) {
                            login(1);

                        }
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


    /*定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            login(0);
        }


        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the fraction, so 2500 ms remaining shows "跳过 | 2".
            tv_time.setText("跳过 | " + millisUntilFinished / 1000);
        }

    }



    /**
     * Every path ends in MainActivity, with the "url" extra added only when index is 1. Without a
     * stored ryToken it navigates at once. Otherwise it navigates from inside the IM connect
     * callback.
     */
    private void login(final int index) {
        if (CMApplication.preferences.getString("ryToken") == null ||
                "".equals(CMApplication.preferences.getString("ryToken"))) {
            if (index == 1) {
                Intent homeIntent1 = new Intent(this, MainActivity.class);
                homeIntent1.putExtra("url", url);
                startActivity(homeIntent1);
                finish();
            } else {
                Intent homeIntent = new Intent(this, MainActivity.class);
                startActivity(homeIntent);
                finish();
            }
        } else {
            // The connection is only attempted when the current process name equals the package
            // name. In any other process login neither connects nor navigates.
            if (getApplicationInfo().packageName.equals(CMApplication.getCurProcessName(getApplicationContext()))) {
                RongIM.connect(CMApplication.preferences.getString("ryToken"), new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                        // A rejected token clears the stored session keys and disconnects, and the
                        // user still continues to MainActivity, now logged out.
                        CMApplication.preferences.saveString("token", "");
                        CMApplication.preferences.saveString("imghead", "");
                        CMApplication.preferences.saveString("name", "");
                        CMApplication.preferences.saveString("phone", "");
                        CMApplication.preferences.saveBoolean("house", false);
                        CMApplication.preferences.saveString("ryToken", "");
                        CMApplication.preferences.saveString("imBeanJson", "");
                        RongIM.getInstance().disconnect();
                        if (index == 1) {
                            Intent homeIntent1 = new Intent(StartActivity.this, MainActivity.class);
                            homeIntent1.putExtra("url", url);
                            startActivity(homeIntent1);
                            finish();
                        } else {
                            Intent homeIntent = new Intent(StartActivity.this, MainActivity.class);
                            startActivity(homeIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onSuccess(String userid) {
                        Log.d("LoginActivity", "--onSuccess" + userid);
                        // Both the cached and the current IM user info get the stored name and an
                        // avatar URI built from BASEIMG_URL plus the stored "imghead". Outgoing
                        // messages then carry that info.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userid, CMApplication.preferences.getString("name"), Uri.parse(AbConstant.BASEIMG_URL + CMApplication.preferences.getString("imghead"))));
                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid, CMApplication.preferences.getString("name"), Uri.parse(AbConstant.BASEIMG_URL + CMApplication.preferences.getString("imghead"))));
                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                        if (index == 1) {
                            Intent homeIntent1 = new Intent(StartActivity.this, MainActivity.class);
                            homeIntent1.putExtra("url", url);
                            startActivity(homeIntent1);
                            finish();
                        } else {
                            Intent homeIntent = new Intent(StartActivity.this, MainActivity.class);
                            startActivity(homeIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        // Any connection error gets the same treatment as a rejected token.
                        CMApplication.preferences.saveString("token", "");
                        CMApplication.preferences.saveString("imghead", "");
                        CMApplication.preferences.saveString("name", "");
                        CMApplication.preferences.saveString("phone", "");
                        CMApplication.preferences.saveBoolean("house", false);
                        CMApplication.preferences.saveString("ryToken", "");
                        CMApplication.preferences.saveString("imBeanJson", "");
                        RongIM.getInstance().disconnect();
                        if (index == 1) {
                            Intent homeIntent1 = new Intent(StartActivity.this, MainActivity.class);
                            homeIntent1.putExtra("url", url);
                            startActivity(homeIntent1);
                            finish();
                        } else {
                            Intent homeIntent = new Intent(StartActivity.this, MainActivity.class);
                            startActivity(homeIntent);
                            finish();
                        }
                    }
                });
            }
        }
    }
}
