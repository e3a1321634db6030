package com.renrano.communityuser.util;

import android.content.Context;

import com.talleno.facesdk.network.BaseResponse;
import com.talleno.facesdk.network.FaceRequest;

/**
 * 功能描述:人脸接口的网络工具. The app's face helpers use this name; the work is done by the face
 * SDK's own com.talleno.facesdk.helper.NetworkUtils.
 */
public class NetworkUtils {

    public static boolean isConnectInternet(Context context) {
        return com.talleno.facesdk.helper.NetworkUtils.isConnectInternet(context);
    }

    public static BaseResponse get(String url) {
        return com.talleno.facesdk.helper.NetworkUtils.get(url);
    }

    public static BaseResponse post(FaceRequest request) {
        return com.talleno.facesdk.helper.NetworkUtils.post(request);
    }
}
