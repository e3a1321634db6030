/*
 * Holds the GET request and the connection helpers that the DELETE, POST and PUT utilities reuse:
 * open rewrites the URL and sets method, timeouts and headers, and read turns the reply into a
 * UTF-8 string. Every public request method follows the same path of open, optional body, read,
 * then disconnect, and maps any failure to an empty string, so callers cannot tell a failed
 * request from an empty reply.
 */
package com.renrano.communityuser.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能描述:GET请求,返回响应内容.
 */
public class HttpGetUtil {

    private static final String TAG = "HttpGetUtil";

    /** 连接超时 */
    static final int CONNECT_TIMEOUT = 10 * 1000;
    /** 读取超时 */
    static final int READ_TIMEOUT = 30 * 1000;

    /**
     * GET请求,参数已拼在url中.
     *
     * @param url 请求地址
     * @return 响应内容,请求失败时为""
     */
    public static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, "GET");
            return read(conn);
        } catch (Exception e) {
            Log.e(TAG, "GET " + url + " : " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 打开连接. The callers append query values unencoded (Chinese names, spaces), so such
     * characters are percent-encoded as UTF-8 here; characters already escaped stay as they are.
     * AbConstant.BASE_URL ends in '/' and the paths start with one, so a doubled slash in the path
     * is made single: a request line "POST //api/..." names a host "api" to the server.
     */
    static HttpURLConnection open(String url, String method) throws Exception {
        // singleSlashes runs first, so the slash rewriting sees the raw text before any character
        // is escaped.
        HttpURLConnection conn = (HttpURLConnection) new URL(toAsciiUrl(singleSlashes(url))).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        return conn;
    }

    /**
     * 读取响应内容. A reply with an HTTP error status counts as a failed request and gives "".
     */
    static String read(HttpURLConnection conn) throws Exception {
        int code = conn.getResponseCode();
        // Checked before getInputStream, which throws an IOException for error statuses.
        if (code >= 400) {
            Log.e(TAG, conn.getRequestMethod() + " " + conn.getURL() + " : HTTP " + code);
            return "";
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are collected first and decoded once, so a multibyte character split across
            // two 4096-byte reads is not broken.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static String singleSlashes(String url) {
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        if (pathStart < 0) {
            return url;
        }
        int queryStart = url.indexOf('?', pathStart);
        if (queryStart < 0) {
            queryStart = url.length();
        }
        return url.substring(0, pathStart) + url.substring(pathStart, queryStart).replaceAll("/{2,}", "/")
                + url.substring(queryStart);
    }

    private static String toAsciiUrl(String url) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > ' ' && c < 127 && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^'
                    && c != '`' && c != '{' && c != '|' && c != '}') {
                sb.append(c);
            } else {
                int end = i + 1;
                // A surrogate pair is encoded as one code point, giving four %XX groups; "张" gives
                // "%E5%BC%A0", a space "%20", and '%' itself is kept, so existing escapes pass
                // through.
                if (Character.isHighSurrogate(c) && end < url.length()) {
                    end++;
                }
                for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
                // Also steps past the low surrogate, since the loop adds one.
                i = end - 1;
            }
        }
        return sb.toString();
    }
}
