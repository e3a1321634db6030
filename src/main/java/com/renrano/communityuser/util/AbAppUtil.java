/*
 * Tells whether the device has a connected network, through ConnectivityManager.
 */
package com.renrano.communityuser.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 功能描述:应用工具类.
 */
public class AbAppUtil {

    /**
     * 描述:判断网络是否有效.
     *
     * @param context the context
     * @return true, if there is a connected network
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A null result means there is no default network, and a network that is still connecting
        // counts as unavailable.
        return info != null && info.isConnected();
    }
}
