/*
 * Keeps one stored on/off flag for Bluetooth use. When nothing has been stored, it falls back to a
 * default chosen from the SDK level and the manufacturer.
 */
package com.torsano.accesscontrol2.bluetooth;

import android.content.Context;
import android.os.Build;

import com.torsano.core2.module.BaseCache;

/**
 * des: 是否使用蓝牙的缓存
 */

public class BleSettingCache extends BaseCache {

    private final String useBleKey = "is_use_ble";

    private BleSettingCache(Context context) {
        super(context);
    }

    /**
     * Created on the first getInstance call; later calls ignore the context they pass.
     */
    private static BleSettingCache instance;

    public static BleSettingCache getInstance(Context context) {

        if (instance == null) {
            instance = new BleSettingCache(context);
        }
        return instance;
    }

    /**
     * SDK 23 and up is on; SDK 21–22 is on unless the manufacturer contains Meizu or vivo;
     * anything older is off.
     */
    private boolean isBleDefaultOn(Context context) {

        int sdkVersion = Build.VERSION.SDK_INT;
        String curModel = Build.MANUFACTURER;
        if (curModel == null)
            curModel = "";
        if (sdkVersion >= 23) {
            return true;
        }
        if (sdkVersion >= 21 && !curModel.contains("Meizu") && !curModel.contains("vivo"))
            return true;
        return false;
    }

    public void setUseBle(boolean isUseBle) {
        getACache().put(useBleKey, isUseBle);
    }

    public boolean isUseBle() {
        // The default is recomputed on each call and applies only until setUseBle stores a value.
        return getACache().getAsBoolean(useBleKey, isBleDefaultOn(getContext()));
    }

}
