/*
 * Sends a PUT whose form string is the body, reusing HttpGetUtil's open and read and
 * HttpPostUtil's writeBody, so it behaves like the form POST under another method.
 */
package com.renrano.communityuser.net;

import android.util.Log;

import java.net.HttpURLConnection;

/**
 * 功能描述:PUT请求,参数以表单形式放在请求体中.
 */
public class HttpPutUtil {

    private static final String TAG = "HttpPutUtil";

    /**
     * PUT请求.
     *
     * @param params 表单参数 "k=v&k=v"
     * @param url    请求地址
     * @return 响应内容,请求失败时为""
     */
    public static String put(String params, String url) {
        HttpURLConnection conn = null;
        try {
            conn = HttpGetUtil.open(url, "PUT");
            // A null params throws here; the catch turns it into an empty reply.
            HttpPostUtil.writeBody(conn, "application/x-www-form-urlencoded; charset=UTF-8", params.getBytes("UTF-8"));
            return HttpGetUtil.read(conn);
        } catch (Exception e) {
            Log.e(TAG, "PUT " + url + " : " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
