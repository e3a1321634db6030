/*
 * Sends command strings to the intercom server as GET requests and parses each JSON reply into an
 * ApiResponse holding a String. The three public calls only build the cmd text; get does the
 * request and the parsing. Every call blocks, so it must not run on the main thread.
 */
package com.talleno.talkback.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talleno.talkback.api.TalkBackApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the intercom server (TalkBackApi.sServerUrl), the same "dhome/cmd" service that
 * answers query_voipserverinfo. Each call blocks and gives null when the server cannot be reached.
 */
public class ApiRequest {
    private static final int TIMEOUT = 15 * 1000;

    /**
     * Name of the door station whose SIP user name is given.
     */
    public static ApiResponse<String> getCallDoorName(Context context, String doorName) {
        return get("query_doorname&doorname=" + encode(doorName));
    }

    /**
     * Name of the building unit of a unit code (building and unit numbers run together).
     */
    public static ApiResponse<String> getCallUnitName(Context context, String unitCode) {
        // For unit code 0102, the request ends in "dhome/cmd?cmd=query_unitname&unitcode=0102".
        return get("query_unitname&unitcode=" + encode(unitCode));
    }

    /**
     * Tells the server that this phone number left (type 2) or came back to (type 1) the intercom.
     */
    public static ApiResponse<String> setTalkBackLogout(Context context, String mobile, int type) {
        // type is sent as a bare number, so values other than 1 and 2 are passed to the server
        // unchanged.
        return get("set_logout&mobile=" + encode(mobile) + "&type=" + type);
    }

    private static ApiResponse<String> get(String cmd) {
        HttpURLConnection conn = null;
        try {
            // The path is appended directly, so sServerUrl must end with a slash.
            conn = (HttpURLConnection) new URL(TalkBackApi.sServerUrl + "dhome/cmd?cmd=" + cmd).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // An error status makes getInputStream throw, so a non-2xx reply also ends as null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The anonymous TypeToken subclass keeps the generic type ApiResponse of String, which
            // a plain class literal would lose.
            return new Gson().fromJson(body.toString("UTF-8"), new TypeToken<ApiResponse<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(String value) {
        try {
            // A null argument is sent as an empty value instead of failing.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
