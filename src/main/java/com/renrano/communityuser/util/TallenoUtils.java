package com.renrano.communityuser.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:门禁页面的权限申请.
 */
public class TallenoUtils {

    /**
     * 描述:申请各组中尚未授予的权限; nothing is asked when all are granted.
     *
     * @param activity    the activity that gets onRequestPermissionsResult
     * @param requestCode 请求码
     * @param permissions 权限组
     */
    public static void requestPermission(Activity activity, int requestCode, String[][] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String[] group : permissions) {
            for (String permission : group) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                        && !missing.contains(permission)) {
                    missing.add(permission);
                }
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }
}
