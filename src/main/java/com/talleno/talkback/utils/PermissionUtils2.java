/*
 * Thin layer over one private SharedPreferences file that stores intercom settings as strings,
 * plus a runtime permission check for audio and camera. Every setter and getter goes through put
 * and get, so each value is a string and an unset key reads as "" rather than null.
 * checkPermissions can only show the system dialog after setActivity has been given a screen that
 * is still alive; otherwise it just reports what is missing.
 */
package com.talleno.talkback.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The intercom's stored settings (phone number, door code, SIP server, in-call screen) and the
 * runtime permissions a video call needs.
 */
public class PermissionUtils2 {
    /**
     * Name of the preferences file; every key in this class lives in it.
     */
    private static final String NAME = "talkback";
    /**
     * Passed to requestPermissions, so the screen's onRequestPermissionsResult can tell this
     * request from others it makes.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Held weakly so a destroyed screen can still be collected; it starts empty, so
     * checkPermissions asks nothing until setActivity has run.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    /**
     * The in-call package and activity are stored as plain strings; nothing here checks that they
     * name an installed app.
     */
    public static void setIncallPackage(Context context, String packageName) {
        put(context, "incall_package", packageName);
    }

    public static String getIncallPackage(Context context) {
        return get(context, "incall_package");
    }

    public static void setIncallActivity(Context context, String activityName) {
        put(context, "incall_activity", activityName);
    }

    public static String getIncallActivity(Context context) {
        return get(context, "incall_activity");
    }

    public static void setPhoneNum(Context context, String phone) {
        put(context, "phone_num", phone);
    }

    public static String getPhoneNum(Context context) {
        return get(context, "phone_num");
    }

    public static void setDoorCode(Context context, String doorCode) {
        put(context, "door_code", doorCode);
    }

    public static void setVoipServerIp(Context context, String ip) {
        put(context, "voip_server_ip", ip);
    }

    public static void setVoipServerPort(Context context, String port) {
        put(context, "voip_server_port", port);
    }

    public static void setTransportType(Context context, String type) {
        put(context, "transport_type", type);
    }

    public static String getTransportType(Context context) {
        return get(context, "transport_type");
    }

    /**
     * The SIP domain the account registers at: the VoIP server fetched by refreshIpSettings, as
     * "ip:port" ("ip" alone when it gave no port), or "" before any was fetched.
     */
    public static String getDomain(Context context) {
        String ip = get(context, "voip_server_ip");
        String port = get(context, "voip_server_port");
        // Example: ip A and port 5060 give "A:5060", an empty port gives "A", and an empty ip
        // returns "" even when a port is stored.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            return ip;
        }
        return ip + ":" + port;
    }

    /**
     * The screen that asks for missing permissions in checkPermissions.
     */
    public static void setActivity(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    public static String[] getPermissionGroups() {
        // Only audio and camera; a new array is built on each call, so a caller may change it
        // without affecting later calls.
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    }

    /**
     * True when every permission of every group is granted; otherwise the missing ones are asked
     * for on the screen given to setActivity, if any, and the answer is false.
     */
    public static boolean checkPermissions(Context context, String[][] groups) {
        // Gathers every denied permission so that one dialog asks for all of them; a permission
        // listed in two groups is added twice.
        List<String> missing = new ArrayList<>();
        for (String[] group : groups) {
            for (String permission : group) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // An empty groups array also lands here and returns true without touching any screen.
        if (missing.isEmpty()) {
            return true;
        }
        // The screen may already be gone; then nothing is requested and the caller still gets
        // false.
        Activity activity = sActivity.get();
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
        // Still false after a request, because the user's answer arrives later through the screen,
        // so the caller has to check again after that answer.
        return false;
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so a get
     * right after a put already sees the new value.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static String get(Context context, String key) {
        // A default of "" means a missing key never yields null, which the TextUtils.isEmpty
        // checks in getDomain work with.
        return prefs(context).getString(key, "");
    }

    private static SharedPreferences prefs(Context context) {
        // Looked up on every call; the platform hands back the same instance for the same name, so
        // all helpers here share one in-memory map.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
