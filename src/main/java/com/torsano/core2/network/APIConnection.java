/*
 * Builds signed GET requests for the permission service, runs them on the calling thread and
 * parses the JSON body with Gson into a BaseResponse<PermissionList>. HttpURLConnection blocks, so
 * callers run these off the main thread, and CacheManager must already hold the app key and
 * secret, or get throws before any network use.
 */
package com.torsano.core2.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsano.core2.Config;
import com.torsano.core2.module.CacheManager;
import com.torsano.core2.network.bean.BaseResponse;
import com.torsano.core2.network.bean.PermissionList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 开门权限接口，地址为 Config.SWITCH_API_HOST。
 * 每个请求带 appKey、timestamp 和 sign：sign 为按参数名排序的 "k=v&k=v" 串接上 appSecret 后的 MD5（小写十六进制）。
 */
public class APIConnection {

    /**
     * 查询用户的开门权限。
     */
    public static BaseResponse<PermissionList> requestPermission(Context context, String userId) throws IOException {
        // A TreeMap keeps the keys sorted, which both the signing text and the query depend on;
        // get later adds appKey and timestamp to this same map.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        return get(context, "permission", params);
    }

    /**
     * 查询若干楼栋的开门权限，楼栋编码以逗号分隔传递。
     */
    public static BaseResponse<PermissionList> requestPermissionByBuildings(Context context, List<String> buildings) throws IOException {
        Map<String, String> params = new TreeMap<>();
        // Example: building codes [A1, B2] become "A1,B2"; the sign covers A1,B2 as it is, while
        // the query carries it URL-encoded as A1%2CB2.
        params.put("buildings", TextUtils.join(",", buildings));
        return get(context, "permissionByBuildings", params);
    }

    private static BaseResponse<PermissionList> get(Context context, String method, Map<String, String> params) throws IOException {
        CacheManager cacheManager = CacheManager.getInstance(context);
        String appKey = cacheManager.getAppKey();
        String appSecret = cacheManager.getSecuryKey();
        // Unchecked, so it is not covered by the declared IOException and reaches the caller as a
        // runtime failure.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalStateException("appKey or appSecret is not set, call TalleNoSDK.init first");
        }
        params.put("appKey", appKey);
        // Milliseconds since the epoch; it changes on every call, so two otherwise identical
        // requests carry different signs.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));

        StringBuilder plain = new StringBuilder();
        StringBuilder query = new StringBuilder();
        // Entries come out sorted by key, for example appKey, timestamp, userId, so the same order
        // appears in the signing text and in the query.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (plain.length() > 0) {
                plain.append('&');
                query.append('&');
            }
            // The signing text takes raw values and the query takes URL-encoded ones: for a value
            // with a space, the sign covers the space while the URL carries a plus sign.
            plain.append(entry.getKey()).append('=').append(entry.getValue());
            query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // The secret is appended right after the last value with no separator, and only its digest
        // is sent; sign is added after the loop, so it is never part of the text it signs.
        query.append("&sign=").append(md5(plain.toString() + appSecret));

        // Host, method name and query are joined with nothing added between host and method.
        HttpURLConnection conn = (HttpURLConnection) new URL(Config.SWITCH_API_HOST + method + "?" + query).openConnection();
        try {
            // Ten seconds each for connecting and for reading; a timeout shows up as
            // SocketTimeoutException, which is an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int status = conn.getResponseCode();
            // Any status other than 200 becomes an IOException such as "HTTP 500", and the body of
            // that reply is never read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            String body = read(conn.getInputStream());
            // A body that is not valid JSON makes Gson throw the unchecked JsonSyntaxException,
            // and an empty body gives null.
            return new Gson().fromJson(body, new TypeToken<BaseResponse<PermissionList>>() {
            }.getType());
        } finally {
            // Runs on every path, including the status error thrown above.
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps a multi-byte UTF-8 character intact even when it is
            // split across two 4096-byte reads.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x gives two lowercase digits per byte, so byte 0x0a stays "0a" and a 16-byte
                // digest becomes 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // MD5 and UTF-8 are required on every Java platform, so these checked exceptions are
            // only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
