/*
 * Provides a manual test screen for the same door SDK. The user enters a user id, app key, secret
 * and optional comma-separated building codes, then refreshes access info either for the user or
 * for the listed buildings. Opening the door is a separate button press. The key, secret and
 * building codes are kept in the "doorTest" preferences and loaded back into the fields on the
 * next start, while the user id field is filled from the app-wide preferences. On API 18 and above
 * a switch sets the device proxy's BLE mode. Door results are both toasted and appended to an
 * on-screen log.
 */
package com.renrano.communityuser.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.torsano.accesscontrol2.DeviceProxy;
import com.torsano.accesscontrol2.callback.AccessCallback;
import com.torsano.accesscontrol2.callback.AccessResult;
import com.torsano.core2.TalleNoSDK;
import com.torsano.core2.callback.RequestCallback;
import com.torsano.core2.callback.Result;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.R;
import com.renrano.communityuser.util.TallenoUtils;

import java.util.Arrays;
import java.util.List;

public class DoorTestActivity extends Activity implements View.OnClickListener {
    TalleNoSDK mTallenoSDK = null;
    DeviceProxy mDeviceProxy = null;
    private Button mBtnOpenDoor;
    private Button mBtnRefreshInfo;
    private Button mBtnRefreshInfoByBuildings;
    private EditText mEtUserId;
    StringBuffer mOpenDoorRecord = new StringBuffer();
    private TextView mTvMsg;
    /**
     * Attempt counter that numbers the log lines written by openTheDoor.
     */
    int flatIndex=0;
    SharedPreferences mSharedPreference;
    private Switch mSwUseBle;
    private EditText mEtAppKey;
    private EditText mEtAppSecure;
    private ViewGroup mVgTypeContainer;
    private EditText mEtBuildingCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_test);
        mTallenoSDK = TalleNoSDK.getInstance(this);
        // Permissions are requested once at start with request code 1. The buttons are wired
        // without waiting for the result.
        TallenoUtils.requestPermission(this, 1, new String[][]{{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}});
        // init cache
        mSharedPreference = getSharedPreferences("doorTest", Context.MODE_PRIVATE);
        mDeviceProxy = DeviceProxy.getInstance(this);
        initView();
    }

    private String getCacheContent(String key) {
        // Returns null for a key that was never saved, and setText shows null as an empty field on
        // first run.
        return mSharedPreference.getString(key, null);
    }

    private void setCacheContent(String key, String value) {
        mSharedPreference.edit().putString(key, value).apply();
    }

    private void initView() {
        mBtnOpenDoor = (Button) findViewById(R.id.btn_open_door);
        mBtnRefreshInfo = (Button) findViewById(R.id.btn_refresh_user);
        mBtnRefreshInfoByBuildings = (Button) findViewById(R.id.btn_refresh_user_by_buildings);
        mTvMsg = (TextView) findViewById(R.id.tv_msg);
        mSwUseBle = (Switch) findViewById(R.id.sw_use_ble);
        mEtAppKey = (EditText) findViewById(R.id.et_app_key);
        mEtAppSecure = (EditText) findViewById(R.id.et_app_secure);
        mEtUserId = (EditText) findViewById(R.id.et_user_id);
        mEtBuildingCodes = (EditText) findViewById(R.id.et_building_codes);
        mVgTypeContainer = (ViewGroup) findViewById(R.id.ll_type_container);

        // The user id is prefilled from the app-wide preferences, not from the cached userId.
        mEtUserId.setText(CMApplication.preferences.getString("oneUserId"));
        mEtAppSecure.setText(getCacheContent("appSecure"));
        mEtAppKey.setText(getCacheContent("appKey"));
        mEtBuildingCodes.setText(getCacheContent("buildings"));
        // Below API 18, the level where Android adds Bluetooth Low Energy, the BLE switch row is
        // hidden and the proxy's mode is left as it is.
        if (Build.VERSION.SDK_INT < 18) {
            mVgTypeContainer.setVisibility(View.GONE);
        } else {
            // Toasts the current BLE flag as "true" or "false" and sets the switch to match. This
            // happens before the listener is attached, so this setChecked does not call setUseBle.
            toastMsg(""+mDeviceProxy.isUseBle());
            mSwUseBle.setChecked(mDeviceProxy.isUseBle());
            mSwUseBle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Each toggle is passed to the proxy at once. The choice is not written to the
                    // preferences.
                    DeviceProxy.getInstance(DoorTestActivity.this).setUseBle(isChecked);
                }
            });
        }

        mBtnRefreshInfoByBuildings.setOnClickListener(this);
        mBtnOpenDoor.setOnClickListener(this);
        mBtnRefreshInfo.setOnClickListener(this);
    }

    /**
     * The typed values are cached before the SDK is called, so they are kept even if the refresh
     * fails. Empty fields are saved and sent as empty strings.
     */
    private void refreshInfo() {
        String userId = mEtUserId.getText().toString();
        String appKey = mEtAppKey.getText().toString();
        String appSecure = mEtAppSecure.getText().toString();
        setCacheContent("userId", userId);
        setCacheContent("appKey", appKey);
        setCacheContent("appSecure", appSecure);
        mTallenoSDK.init(appKey, appSecure);
        mTallenoSDK.clearCacheInfo();
        // Unlike DoorItemActivity, success here only shows a toast, and opening the door needs a
        // separate press of btn_open_door.
        mTallenoSDK.refreshInfo(userId, new RequestCallback<String>() {
            @Override
            public void onResult(Result<String> result) {
                if (result.isSuccess()) {
                    toastMsg("更新成功");
                } else {
                    toastMsg("更新失败:"+result.getMessage());
                }
            }
        });
    }

    private void refreshInfoByBuildings() {
        String userId = mEtUserId.getText().toString();
        String appKey = mEtAppKey.getText().toString();
        String appSecure = mEtAppSecure.getText().toString();
        String buildingCodes = mEtBuildingCodes.getText().toString();
        // Empty input returns here before anything is cached or sent to the SDK, so the earlier
        // cached values stay as they were.
        if (TextUtils.isEmpty(buildingCodes)) {
            toastMsg("楼栋编码不能为空");
            return;
        }
        // Splits on commas without trimming. "A1, B2" gives ["A1", " B2"] with the space kept,
        // "A1,,B2" gives an empty middle entry, and trailing commas are dropped by split.
        final List<String> buildings = Arrays.asList(buildingCodes.split(","));
        setCacheContent("userId", userId);
        setCacheContent("appKey", appKey);
        setCacheContent("appSecure", appSecure);
        // The raw text is cached rather than the split list, so the field can be restored exactly
        // as it was typed.
        setCacheContent("buildings", buildingCodes);
        mTallenoSDK.init(appKey, appSecure);
        mTallenoSDK.clearCacheInfo();
        mTallenoSDK.refreshInfoByBuildings(userId, buildings, new RequestCallback<String>() {
            @Override
            public void onResult(Result<String> result) {
                if (result.isSuccess()) {
                    toastMsg("更新成功");
                } else {
                    toastMsg("更新失败:"+result.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_refresh_user:
                refreshInfo();
                break;
            case R.id.btn_refresh_user_by_buildings:
                refreshInfoByBuildings();
                break;
            case R.id.btn_open_door:
                openTheDoor();
                break;
        }
    }

    private void openTheDoor() {
        // Incremented once per press before the request. The final copy lets the callback capture
        // this press's number, so the second press logs lines starting with 2>>.
        flatIndex+=1;
        final String flagStr= flatIndex+">>";
        mDeviceProxy.openTheDoor(new AccessCallback() {
            @Override
            public void onResult(AccessResult accessResult) {
                // 主要通过AccessResult 的getNotice()方法 获取开门结果
                switch (accessResult.getNotice()) {
                    // The three no-permission notices share one message, and any notice not among
                    // the five listed gets the generic failure text.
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
                // Every callback adds one line, so the log grows for the life of the activity. An
                // entry looks like 1>>deviceNo:<device number>=SUCCESS.
                mOpenDoorRecord.append(flagStr+"deviceNo:"+accessResult.getDeviceNo()+"="+accessResult.getNotice().toString()+"\n");
                mTvMsg.setText(mOpenDoorRecord.toString());
            }
        });
    }


    private void toastMsg(String msg) {
        // Shows a short toast for every status, including the BLE flag shown at start.
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
}
