/*
 * Sends POST requests as a form string, a JSON text or one file in a multipart body. Each builds
 * the whole body as bytes first, then opens the connection through HttpGetUtil.open, writes it
 * with writeBody under a fixed length, and reads the reply with HttpGetUtil.read; any failure is
 * logged and gives an empty string.
 */
package com.renrano.communityuser.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.UUID;

/**
 * 功能描述:POST请求:表单、JSON和单文件上传.
 */
public class HttpPostUtil {

    private static final String TAG = "HttpPostUtil";

    /** 上传读取超时 */
    private static final int UPLOAD_READ_TIMEOUT = 60 * 1000;

    /**
     * 表单POST.
     *
     * @param params 表单参数 "k=v&k=v"
     * @param url    请求地址
     * @return 响应内容,请求失败时为""
     */
    public static String post(String params, String url) {
        return send(url, "application/x-www-form-urlencoded; charset=UTF-8", params);
    }

    /**
     * JSON POST.
     *
     * @param body JSON文本
     * @param url  请求地址
     * @return 响应内容,请求失败时为""
     */
    public static String postJson(String body, String url) {
        return send(url, "application/json; charset=UTF-8", body);
    }

    /**
     * 上传一个文件(multipart/form-data).
     *
     * @param url       请求地址(含参数)
     * @param fieldName 文件字段名
     * @param file      文件
     * @return 响应内容,请求失败时为""
     */
    public static String upLoad1File(String url, String fieldName, File file) {
        HttpURLConnection conn = null;
        try {
            // A random boundary with its dashes removed makes a clash with the file's bytes
            // unlikely; the body must not contain "--" plus the boundary on a line.
            String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Guessed from the file extension only; an unknown one falls back to a generic binary
            // type.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            String head = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + contentType + "\r\n\r\n";
            body.write(head.getBytes("UTF-8"));
            // The whole file is copied into memory so its length is known before sending; a
            // missing file throws here and the method returns "".
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // Closing delimiter: the CRLF ends the file part, and the trailing "--" marks it as
            // the last part.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

            conn = HttpGetUtil.open(url, "POST");
            // Set after open, replacing the 30 s read timeout with 60 s for the upload reply.
            conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
            writeBody(conn, "multipart/form-data; boundary=" + boundary, body.toByteArray());
            return HttpGetUtil.read(conn);
        } catch (Exception e) {
            Log.e(TAG, "upload " + url + " : " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String send(String url, String contentType, String body) {
        HttpURLConnection conn = null;
        try {
            conn = HttpGetUtil.open(url, "POST");
            // A null body throws here and is reported like any other failure.
            writeBody(conn, contentType, body.getBytes("UTF-8"));
            return HttpGetUtil.read(conn);
        } catch (Exception e) {
            Log.e(TAG, "POST " + url + " : " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static void writeBody(HttpURLConnection conn, String contentType, byte[] body) throws Exception {
        // setDoOutput and the streaming mode must be set before getOutputStream connects; fixed
        // length sends a Content-Length header instead of chunking, and read runs only after out
        // is closed.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }
}
