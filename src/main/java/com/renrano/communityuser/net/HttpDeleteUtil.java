/*
 * Sends a DELETE with no body through HttpGetUtil's shared open and read, and turns any exception
 * or error status into an empty string after logging it.
 */
package com.renrano.communityuser.net;

import android.util.Log;

import java.net.HttpURLConnection;

/**
 * 功能描述:DELETE请求,参数在url中,没有请求体.
 */
public class HttpDeleteUtil {

    private static final String TAG = "HttpDeleteUtil";

    /**
     * DELETE请求.
     *
     * @param url 请求地址(含参数)
     * @return 响应内容,请求失败时为""
     */
    public static String delete(String url) {
        HttpURLConnection conn = null;
        try {
            conn = HttpGetUtil.open(url, "DELETE");
            return HttpGetUtil.read(conn);
        } catch (Exception e) {
            Log.e(TAG, "DELETE " + url + " : " + e);
            return "";
        } finally {
            // conn is still null when open threw, so only an opened connection is released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
