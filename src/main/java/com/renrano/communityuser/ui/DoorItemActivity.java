/*
 * Runs a one-screen door-opening flow. On creation it gets the SDK and device proxy instances,
 * asks for location, Wi-Fi and Bluetooth permissions, and through initViews immediately refreshes
 * the user's access info. A successful refresh leads straight into openTheDoor, whose callback
 * both logs the result and sets the screen state through toastMsg. Here toastMsg shows no toast:
 * it switches image visibility between an opened state and a not-opened state that offers
 * iv_shishi as a retry. Tapping iv_shishi hides the result views, shows the gif and runs the
 * refresh-then-open chain again.
 */
package com.renrano.communityuser.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.accesscontrol2.DeviceProxy;
import com.torsano.accesscontrol2.callback.AccessCallback;
import com.torsano.accesscontrol2.callback.AccessResult;
import com.torsano.core2.TalleNoSDK;
import com.torsano.core2.callback.RequestCallback;
import com.torsano.core2.callback.Result;
import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.util.TallenoUtils;

import pl.droidsonroids.gif.GifImageView;

public class DoorItemActivity extends BaseActivity implements View.OnClickListener {
    TalleNoSDK mTallenoSDK = null;
    DeviceProxy mDeviceProxy = null;
    /**
     * Gains one line per door callback for the life of the activity and is shown whole in mTvMsg,
     * so earlier attempts stay visible after a retry.
     */
    StringBuffer mOpenDoorRecord = new StringBuffer();
    private TextView mTvMsg;
    /**
     * Attempt counter. Each openTheDoor call increments it before the request, so the callback's
     * log line carries that attempt's number.
     */
    int flatIndex=0;
    SharedPreferences mSharedPreference;
    private ImageView iv_meikai;
    private ImageView iv_yikai;
    private ImageView iv_shishi;
    private ImageView iv_ok;
    private ImageView iv_jt;
    private GifImageView gif;
    private LinearLayout ll_net;
    private LinearLayout back_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_item);
        mTallenoSDK = TalleNoSDK.getInstance(this);
        // All five permissions are requested as one group with request code 1. The refresh below
        // starts in the same onCreate call without waiting for the grant result.
        TallenoUtils.requestPermission(this, 1, new String[][]{{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}});
        // init cache
        mSharedPreference = getSharedPreferences("doorTest", Context.MODE_PRIVATE);
        mDeviceProxy = DeviceProxy.getInstance(this);
        initViews();
    }

    private String getCacheContent(String key) {
        return mSharedPreference.getString(key, null);
    }

    private void setCacheContent(String key, String value) {
        mSharedPreference.edit().putString(key, value).apply();
    }

    @Override
    protected void initViews() {
        iv_meikai = findViewById(R.id.iv_meikai);
        iv_yikai = findViewById(R.id.iv_yikai);
        iv_shishi = findViewById(R.id.iv_shishi);
        iv_ok = findViewById(R.id.iv_ok);
        iv_jt = findViewById(R.id.iv_jt);
        gif = findViewById(R.id.gif);
        ll_net = findViewById(R.id.ll_net);
        back_layout = findViewById(R.id.back_layout);
        mTvMsg = findViewById(R.id.tv_msg);

        back_layout.setOnClickListener(this);
        iv_shishi.setOnClickListener(this);
        iv_ok.setOnClickListener(this);

        // Starts the refresh-then-open chain as soon as the views exist. toastMsg and the
        // callbacks rely on every view field above already being assigned.
        refreshInfo();
    }

    @Override
    protected void initActions() {

    }

    @Override
    protected void initEvents() {

    }


    private void refreshInfo() {
        // The user id comes from the app-wide preferences rather than from an input field, and the
        // key and secret are fixed strings.
        String userId = CMApplication.preferences.getString("oneUserId");
        String appKey = "YOUR_APP_KEY";
        String appSecure = "YOUR_APP_SECRET";
        setCacheContent("userId", userId);
        setCacheContent("appKey", appKey);
        setCacheContent("appSecure", appSecure);
        mTallenoSDK.init(appKey, appSecure);
        mTallenoSDK.clearCacheInfo();
        mTallenoSDK.refreshInfo(userId, new RequestCallback<String>() {
            @Override
            public void onResult(Result<String> result) {
                // Only a successful refresh goes on to open the door. The failure text is not the
                // success text, so toastMsg shows the not-opened state with iv_shishi visible for
                // a retry.
                if (result.isSuccess()) {
                    toastMsg("更新成功");
                    openTheDoor();
                } else {
                    toastMsg("更新失败:"+result.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Both back_layout and iv_ok close the screen, and iv_shishi is the retry path.
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.iv_shishi:
                // Hides every result image and shows the gif as the in-progress state until a
                // callback calls toastMsg again.
                iv_ok.setVisibility(View.GONE);
                iv_yikai.setVisibility(View.GONE);
                iv_meikai.setVisibility(View.GONE);
                iv_shishi.setVisibility(View.GONE);
                iv_jt.setVisibility(View.GONE);
                gif.setVisibility(View.VISIBLE);
                refreshInfo();
                break;
            case R.id.iv_ok:
                finish();
                break;
        }
    }

    private void openTheDoor() {
        // Example: the third call builds flagStr "3>>", and its callback appends a line such as
        // 3>>deviceNo:<device>=SUCCESS.
        flatIndex+=1;
        final String flagStr= flatIndex+">>";
        mDeviceProxy.openTheDoor(new AccessCallback() {
            @Override
            public void onResult(AccessResult accessResult) {
                // 主要通过AccessResult 的getNotice()方法 获取开门结果
                switch (accessResult.getNotice()) {
                    // EMPTY_CONFIG, LOSE_UNAUTHORIZED and LOSE_AREA_UNMATCHED share the
                    // no-permission text. Only SUCCESS produces the text that toastMsg tests for,
                    // so TRIGGER and every other notice show the not-opened state.
                    case TRIGGER:
                        toastMsg("找到门禁");
                        break;
                    case EMPTY_CONFIG:
                        toastMsg("没有开门权限");
                        break;
                    case SUCCESS:
                        toastMsg("开门成功");
                        break;
                    case LOSE_UNAUTHORIZED:
                        toastMsg("没有开门权限");
                        break;
                    case LOSE_AREA_UNMATCHED:
                        toastMsg("没有开门权限");
                        break;
                    default:
                        toastMsg("开门失败");
                }
                // Runs after the switch for every notice, so the record keeps failures as well as
                // successes.
                mOpenDoorRecord.append(flagStr+"deviceNo:"+accessResult.getDeviceNo()+"="+accessResult.getNotice().toString()+"\n");
                mTvMsg.setText(mOpenDoorRecord.toString());
            }
        });
    }


    private void toastMsg(String msg) {
        // Compares against the exact text sent for SUCCESS. Any other message, refresh results
        // included, takes the else branch. Both branches hide the gif and show iv_jt.
        if (msg.equals("开门成功")){
            iv_ok.setVisibility(View.VISIBLE);
            iv_yikai.setVisibility(View.VISIBLE);
            iv_meikai.setVisibility(View.GONE);
            iv_shishi.setVisibility(View.GONE);
            iv_jt.setVisibility(View.VISIBLE);
            gif.setVisibility(View.GONE);
        }else {
            iv_ok.setVisibility(View.GONE);
            iv_yikai.setVisibility(View.GONE);
            iv_meikai.setVisibility(View.VISIBLE);
            iv_shishi.setVisibility(View.VISIBLE);
            iv_jt.setVisibility(View.VISIBLE);
            gif.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so ll_net follows connectivity each time the screen comes back.
        // Nothing in the door flow waits on this check.
        boolean netWorkState = inspectNet();
        if (netWorkState == false) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            ll_net.setVisibility(View.GONE);
        }
    }
}
