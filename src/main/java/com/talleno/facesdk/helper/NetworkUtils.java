/*
 * Makes blocking HTTP calls to the face host and turns each reply into a BaseResponse. get opens a
 * GET to any address, while post serialises a FaceRequest to JSON and sends it to the collection
 * path. Both hand the connection to read, which collects the status, message and body and then
 * disconnects. Any IOException is printed and becomes null.
 */
package com.talleno.facesdk.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.talleno.facesdk.network.BaseResponse;
import com.talleno.facesdk.network.FaceRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP to the face host. Both calls block, so they must not run on the main thread; a
 * request that fails to reach the host gives null.
 */
public class NetworkUtils {

    /**
     * Path of the face-collection service on Config.DEFAULT_HOST; post sends every FaceRequest
     * here.
     */
    private static final String FACE_COLLECTION = "face/collection";

    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow reply can take
     * longer than 15 s overall.
     */
    private static final int TIMEOUT = 15 * 1000;

    public static boolean isConnectInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all.
        return info != null && info.isConnected();
    }

    public static BaseResponse get(String url) {
        try {
            // No request method is set, so HttpURLConnection's default GET is used.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the request as JSON ({"id", "operate", "pic"}) to the face-collection service.
     */
    public static BaseResponse post(FaceRequest request) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Config.DEFAULT_HOST + "/" + FACE_COLLECTION)
                    .openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            // Must come before getOutputStream, which is what gives the request a body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(new Gson().toJson(request).getBytes("UTF-8"));
            // Closing the stream ends the body; read then completes the exchange by asking for the
            // status.
            out.close();
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static BaseResponse read(HttpURLConnection conn) throws IOException {
        try {
            BaseResponse response = new BaseResponse();
            response.code = conn.getResponseCode();
            response.desc = conn.getResponseMessage();
            // Statuses of 400 and above are read from the error stream; for example, a 404 body
            // comes from there. getErrorStream can return null, and content then stays null.
            InputStream in = response.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
                response.content = body.toString("UTF-8");
            }
            return response;
        } finally {
            // Runs whether or not reading throws, so read always releases the connection it was
            // given.
            conn.disconnect();
        }
    }
}
