/*
 * Turns the permission list cached by CacheManager into a single BleRequest and hands it to
 * TaskManager, which reports back through the caller's AccessCallback. openTheDoor first checks
 * that a device id is cached and that the permission list is non-empty. If either check fails, it
 * answers the callback directly with NO_INIT_USER or EMPTY_AUTH_CONFIG. buildRequest maps each
 * Permission to one AuthConfig and picks WiFi or Bluetooth. The one-argument openTheDoor takes
 * that choice from the flag stored in BleSettingCache, which setUseBle writes. stopOpenDoorTask
 * forwards a stop to the same TaskManager.
 */
package com.torsano.accesscontrol2;

import android.content.Context;
import android.text.TextUtils;

import com.torsano.accesscontrol2.bluetooth.BleSettingCache;
import com.torsano.accesscontrol2.model.AuthConfig;
import com.torsano.accesscontrol2.model.BleRequest;
import com.torsano.accesscontrol2.model.RequestBuilder;
import com.torsano.accesscontrol2.model.Schedule;
import com.torsano.accesscontrol2.callback.AccessCallback;
import com.torsano.accesscontrol2.callback.AccessResult;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.manager.TaskManager;
import com.torsano.core2.module.CacheManager;
import com.torsano.core2.network.bean.DcPower;
import com.torsano.core2.network.bean.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门禁接入层。
 * 外部调用openTheDoor，具体的开门原理在逻辑层实现。
 * 接入层的工作：
 * 1、令牌(Permission)对象转化成BleRequest对象。后者描述了开门所涉及到的所有细节。
 * 2、将BleRequest对象提交给逻辑模块处理。
 * 3、逻辑模块回调结果。
 */
public class DeviceProxy {

    /**
     * Transport mode codes passed to openTheDoor and placed in the request; buildRequest maps any
     * value other than 2 to 1.
     */
    public final static int CONNECT_DEVICE_WIFI = 1;
    public final static int CONNECT_DEVICE_BLUETOOTH = 2;
    private static DeviceProxy instance;

    private Context context;
    private CacheManager cacheManager;
    /**
     * Holds the persisted Bluetooth-or-WiFi choice read by isUseBle and by the one-argument
     * openTheDoor.
     */
    private BleSettingCache connectMode;

    private DeviceProxy(Context context){
        this.context = context;
        cacheManager = CacheManager.getInstance(context);
        connectMode = BleSettingCache.getInstance(context);
    }

    /**
     * Builds the proxy around the application context rather than the caller's context.
     */
    public static DeviceProxy getInstance(Context context) {
        instance = new DeviceProxy(context.getApplicationContext());
        return instance;
    }

    /**
     * 将令牌对象转化成门禁请求数据对象。
     * @param mode 设定开门的空中传输模式。蓝牙或WiFi。
     * @param permissions 令牌对象列表，也就是所有的授权列表。
     * @return [BleRequest] 描述一次开门需要的所有细节的对象。
     */
    private BleRequest buildRequest(int mode, List<Permission> permissions) {

        // One AuthConfig per Permission, kept in list order.
        List<AuthConfig> authConfigs = new ArrayList<AuthConfig>();
        for (Permission permission : permissions){

            HashMap<Integer, Long> expiries = new HashMap<>();

            // Hardware version "r1" gives type 1; any other value gives 2.
            int hwv = 2;
            if(permission.getHwver().equals("r1")){
                hwv = 1;
            }

            int bleThreshold = permission.getBluetoothPower();
            // A zero Bluetooth power is replaced by -99; any other value passes through unchanged.
            if(bleThreshold == 0){
                bleThreshold = -99;
            }

            int wifiThreshold = permission.getWifiPower();
            // Likewise, a zero WiFi power becomes -78 before it is stored as the config level.
            if(wifiThreshold == 0){
                wifiThreshold = -78;
            }

            List<DcPower> schedulePermission = permission.getDcPower();
            List<Schedule> schedules = new ArrayList<>();
            // A null DcPower list yields an empty schedule list rather than null; each entry
            // becomes one Schedule.
            if(schedulePermission != null){
                for(DcPower sp : schedulePermission){
                    Schedule s = new Schedule();
                    s.setWeekDay(sp.getMachineNo());
                    s.setStartHour(sp.getAndriodBtPower());
                    s.setEndHour(sp.getAndroidWifiPower());
                    schedules.add(s);
                }
            }

            AuthConfig cfg = (AuthConfig) new AuthConfig().setAuthCode(permission.getToken())
                    .setExpiries(expiries)
                    .setDeviceNo(permission.getUid())
                    .setSchedules(schedules)
                    .setStatus(bleThreshold)
                    .setBleName(permission.getBname())
                    .setCardPrefix(permission.getWssid())
                    .setWifiPassword(permission.getWpassword())
                    .setPort(permission.getWport())
                    .setLevel(wifiThreshold)
                    .setType(hwv);
            // The BLE name is also the prefix that scanned BLE device names are matched against.
            cfg.setWifiPrefix(permission.getBname());

            authConfigs.add(cfg);
        }// for end

        int conMode = 0;
        // Only mode 2 selects Bluetooth; any other value, e.g. 0 or 5, falls back to WiFi (1).
        switch (mode) {
            case CONNECT_DEVICE_BLUETOOTH:
                conMode = CONNECT_DEVICE_BLUETOOTH;
                break;
            default:
                conMode = CONNECT_DEVICE_WIFI;
                break;
        }

        // The request carries the cached device id and xid from CacheManager, the chosen mode, a
        // single fixed UUID string and every AuthConfig built above.
        BleRequest request = RequestBuilder.create()
                .sdkKey(null)
                .deviceNo(CacheManager.getInstance(context).getDid())
                .cardPrefix(cacheManager.getXid())
                .mode(conMode)
                .devices(new String[]{"0000fb80-0000-1000-8000-00805f9b34fb"})
                .configs(authConfigs)
                .buildBle();

        return request;
    }

    /**
     * True once a non-empty device id is cached; openTheDoor refuses to build a request before
     * that.
     */
    public boolean isDataInit() {
        return !TextUtils.isEmpty(cacheManager.getDid());
    }

    /**
     * 是否使用蓝牙模式开门。返回FALSE表示使用的WiFi模式。
     * @return
     */
    public boolean isUseBle() {
        return connectMode.isUseBle();
    }

    /**
     * 开门。作为接入层，它自身并不处理开门逻辑。仅仅将开门请求数据提交给开门
     * 逻辑模块。
     * @param mode 设定开门的空中传输模式。蓝牙或WiFi。
     * @param callback 调用者的开门回调。
     */
    public void openTheDoor(int mode, final AccessCallback callback) {

        if (!isDataInit()) {
            callback.onResult(new AccessResult(Notice.NO_INIT_USER));
            return;
        }

        List<Permission> permissions = cacheManager.getPermission();

        // Both null and empty lists end the call with EMPTY_AUTH_CONFIG, and no task is submitted.
        if (permissions == null || permissions.isEmpty()) {
            callback.onResult(new AccessResult(Notice.EMPTY_AUTH_CONFIG));
            return;
        }

        // 将令牌对象转化成门禁请求数据对象。
        BleRequest request = buildRequest(mode, permissions);
        // 注册结果回调方法。
        request.setCallback(callback);

        // 提交门禁请求给逻辑模块。
        TaskManager.getInstance(context).submit(request);
    }

    /**
     * Chooses Bluetooth when the stored flag is set, otherwise WiFi, then runs the full check,
     * build and submit path.
     */
    public void openTheDoor(final AccessCallback callback) {
        int mode = CONNECT_DEVICE_WIFI;
        if(connectMode.isUseBle()){
            mode = CONNECT_DEVICE_BLUETOOTH;
        }
        openTheDoor(mode, callback);
    }

    /**
     * 标记开门模式。true表示使用蓝牙模式,false表示使用WiFi模式。
     * @param useBle
     */
    public void setUseBle(boolean useBle) {
        connectMode.setUseBle(useBle);
    }

    /**
     * 停止开门动作。
     */
    public void stopOpenDoorTask() {
        // Forwards the stop to the shared TaskManager for this context.
        TaskManager.getInstance(context).stopTask();
    }
}
