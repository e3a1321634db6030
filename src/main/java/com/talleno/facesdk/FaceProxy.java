/*
 * Static entry point for a face-collection service. init stores the app, key, secret and channel,
 * partnerLogin fetches the user and records its ids, and the picture and status calls reuse those
 * ids. All state lives in static fields, so calls must run in this order: init, then partnerLogin,
 * then deletePicBefore or uploadFacePic; the guards throw IllegalArgumentException when the order
 * is broken. Each request runs through NetworkUtils inside the calling method, and the callback
 * fires before the method returns. onFail covers a lost connection, a null response, a non-200
 * code or unreadable JSON. A completed upload saves its picture url and time in preferences, then
 * reports the collection status to the server.
 */
package com.talleno.facesdk;

import android.app.Application;
import android.text.TextUtils;

import com.talleno.facesdk.bean.FaceUser;
import com.talleno.facesdk.helper.Config;
import com.talleno.facesdk.helper.L;
import com.talleno.facesdk.helper.NetworkUtils;
import com.talleno.facesdk.helper.RequestUrl;
import com.talleno.facesdk.helper.SPrefUtils;
import com.talleno.facesdk.helper.SecurityUtils;
import com.talleno.facesdk.network.BaseResponse;
import com.talleno.facesdk.network.FaceRequest;
import com.talleno.facesdk.network.FaceResponse;
import com.talleno.facesdk.network.RequestCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceProxy {

    /**
     * Set only by init; checkHasInitialize throws while it is false.
     */
    private static boolean sHasInitialize;

    private static Application sApp;

    /**
     * User id from the last parsed login response; it stays empty until partnerLogin parses one,
     * and checkHasLogin tests exactly that.
     */
    private static String sUid = "";

    /**
     * Sent as the xid parameter by getUserCardWithRight and uploadStatus.
     */
    private static String sXid = "";

    /**
     * No argument is checked, and a second call overwrites the earlier values held in
     * SecurityUtils.
     */
    public static void init(Application application, String appKey, String appSecret, int channel) {
        sApp = application;
        SecurityUtils.sAppKey = appKey;
        SecurityUtils.sAppSecret = appSecret;
        SecurityUtils.sChannel = channel;
        sHasInitialize = true;
    }

    /**
     * Runs two GETs in turn: the login request, then getUserCardWithRight with the returned xid.
     * Only the second request's success passes the user to onSuccess.
     */
    public static void partnerLogin(String name, RequestCallback<FaceUser> callback) {
        checkHasInitialize();
        if (!NetworkUtils.isConnectInternet(sApp)) {
            // Returning here, before any request, leaves the stored login state unchanged when
            // offline.
            callback.onFail(1003, "当前网络未连接,请先检查网络");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("channel", SecurityUtils.sChannel);
        params.put("device", "device");
        String method = Config.PARTNER_LOGIN;
        RequestUrl url = new RequestUrl.Builder().method(method).params(params).build();

        BaseResponse response = NetworkUtils.get(url.toString());
        if (null != response) {
            if (200 == response.code) {
                String content = response.content;
                FaceUser user = null;
                try {
                    JSONObject js = new JSONObject(content);
                    // A missing data field yields an empty string, and parsing that as an object
                    // throws JSONException, so it ends in the 1004 failure.
                    String dataString = js.optString("data");

                    user = new FaceUser();
                    JSONObject dataObject = new JSONObject(dataString);
                    user.did = dataObject.optString("did");
                    user.name = dataObject.optString("name");
                    user.nickName = dataObject.optString("nickName");
                    user.sex = dataObject.optString("sex");
                    user.userId = dataObject.optString("userId");
                    user.xid = dataObject.optString("xid");

                } catch (JSONException e) {
                    e.printStackTrace();
                    user = null;
                }
                // The ids are stored before the second request, so even if getUserCardWithRight
                // fails, this user still counts as logged in for checkHasLogin.
                if (null != user) {
                    sUid = user.userId;
                    sXid = user.xid;
                    getUserCardWithRight(sXid, callback, user);
                } else {
                    callback.onFail(1004, "json 解析错误");
                }

            } else {
                callback.onFail(response.code, response.desc);
            }
        } else {
            callback.onFail(1001, "response == null");
        }

    }

    /**
     * The response body is ignored; a code of 200 alone hands the already parsed user to
     * onSuccess.
     */
    private static void getUserCardWithRight(String xid, RequestCallback<FaceUser> callback, FaceUser user) {
        Map<String, Object> params = new HashMap<>();
        params.put("xid", xid);

        RequestUrl url = new RequestUrl.Builder().method(Config.RIGHT_GATHER).params(params).build();
        BaseResponse response = NetworkUtils.get(url.toString());
        if (null != response) {
            if (200 == response.code) {
                callback.onSuccess(user);
            } else {
                callback.onFail(response.code, response.desc);
            }
        } else {
            callback.onFail(1001, "response == null");
        }
    }

    /**
     * Posts a delete operation for the current user id with an empty picture, and succeeds only
     * when the body's result flag is true.
     */
    public static void deletePicBefore(RequestCallback<Boolean> callback) {
        checkHasInitialize();
        checkHasLogin();
        if (!NetworkUtils.isConnectInternet(sApp)) {
            callback.onFail(1003, "当前网络未连接,请先检查网络");
            return;
        }

        FaceRequest requestBody = new FaceRequest();
        requestBody.id = sUid;
        requestBody.operate = "delete";
        requestBody.pic = "";
        BaseResponse response = NetworkUtils.post(requestBody);
        if (null != response) {
            if (response.code == 200) {
                String content = response.content;

                boolean result = false;
                String reason = "";

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    reason = jsonObject.optString("reason");
                    result = jsonObject.optBoolean("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = false;
                }
                if (result) {
                    callback.onSuccess(true);
                } else {
                    // If the body could not be parsed, reason is still empty here, so the failure
                    // carries an empty message.
                    callback.onFail(1001, reason);
                }

            } else {
                callback.onFail(response.code, response.desc);
            }
        } else {
            callback.onFail(1001, "response == null");
        }
    }

    /**
     * Posts the Base64 picture as an add operation. Any parsed body reaches onSuccess, even when
     * result is false, so callers must read hasComplete and status.
     */
    public static void uploadFacePic(String picBase64string, RequestCallback<FaceResponse> callback) {
        checkHasInitialize();
        checkHasLogin();

        if (!NetworkUtils.isConnectInternet(sApp)) {
            callback.onFail(1003, "当前网络未连接,请先检查网络");
            return;
        }
        FaceRequest requestBody = new FaceRequest();
        requestBody.id = sUid;
        requestBody.operate = "add";
        requestBody.pic = picBase64string;
        BaseResponse response = NetworkUtils.post(requestBody);
        if (null != response) {
            if (response.code == 200) {
                String content = response.content;
                FaceResponse faceResponse = null;
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    faceResponse = new FaceResponse();
                    // picUrl is filled from the body's md5 field, and that value is what gets
                    // saved and reported below.
                    faceResponse.picUrl = jsonObject.optString("md5");
                    faceResponse.hasComplete = jsonObject.optBoolean("result");
                    faceResponse.status = jsonObject.optString("reason_type");
                    // desc is null for any reason_type outside 0 to 9, including a missing one,
                    // which optString turns into an empty string.
                    faceResponse.desc = getMessage(faceResponse.status);

                } catch (JSONException e) {
                    e.printStackTrace();
                    faceResponse = null;
                }
                if (null != faceResponse) {
                    // 上传采集状态
                    if (faceResponse.hasComplete) {
                        // Saved only for a completed upload; pic_time is the wall clock in
                        // milliseconds as a string, read back by getLastPickTime.
                        SPrefUtils.save(sApp, "pic_url", faceResponse.picUrl);
                        SPrefUtils.save(sApp, "pic_time", String.valueOf(System.currentTimeMillis()));
                        // The status report's outcome is only logged and does not change what the
                        // caller receives.
                        uploadStatus(faceResponse.picUrl, new RequestCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean infoResponse) {
                                L.d("上报采集状态成功");
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                L.d("code : " + code + ", msg : " + msg);
                            }
                        });

                    }
                    callback.onSuccess(faceResponse);
                } else {
                    callback.onFail(1004, "json 解析错误");
                }
            } else {
                callback.onFail(response.code, response.desc);
            }
        } else {
            callback.onFail(1001, "response == null");
        }
    }

    /**
     * Returns an empty string until uploadFacePic has saved a completed picture.
     */
    public static String getLastPickUrl() {
        return SPrefUtils.get(sApp, "pic_url", "");
    }

    public static String getLastPickTime() {
        return SPrefUtils.get(sApp, "pic_time", "");
    }

    /**
     * Unlike the picture methods, this call checks neither init nor login, so before partnerLogin
     * it sends an empty xid.
     */
    public static void uploadStatus(String picUrl, RequestCallback<Boolean> callback) {
        if (!NetworkUtils.isConnectInternet(sApp)) {
            callback.onFail(1003, "当前网络未连接,请先检查网络");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("xid", sXid);
        // For example, an empty picUrl sends only xid and faceStatus 0, while a url sends
        // faceStatus 1 together with faceTime in milliseconds and faceUrl.
        String faceStatus = TextUtils.isEmpty(picUrl) ? "0" : "1";
        params.put("faceStatus", faceStatus);
        if (!TextUtils.isEmpty(picUrl)) {
            params.put("faceTime", System.currentTimeMillis());

        }
        if (!TextUtils.isEmpty(picUrl)) {
            params.put("faceUrl", picUrl);
        }

        StringBuilder sbUrl = new StringBuilder();
        String host = Config.DEFAULT_HOST;
        sbUrl.append(host).append("/").append(Config.UPLOAD_STATUS).append("?");
        Set<String> set = params.keySet();
        // The query is built by hand in HashMap key order, with an ampersand after each pair, so
        // sign comes last with no trailing separator.
        for (final String key : set) {
            sbUrl.append(key).append("=").append(params.get(key)).append("&");
        }
        // Signed by SecurityUtils.signParams over the same params map, with the argument 1.
        sbUrl.append("sign").append("=").append(SecurityUtils.signParams(params, 1));
        L.d(sbUrl.toString());
        BaseResponse response = NetworkUtils.get(sbUrl.toString());
        if (null != response) {
            if (200 == response.code) {
                String content = response.content;
                String code = null;
                String reason = null;
                try {
                    JSONObject js = new JSONObject(content);
                    code = js.optString("code");
                    reason = js.optString("desc");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success needs both a response code of 200 and a code string of 200 inside the
                // JSON body.
                if (null != code && code.equals("200")) {
                    callback.onSuccess(true);
                } else {
                    // If the body is not JSON, or its "code" is missing or not a number, the
                    // failure is reported as 1004.
                    int failCode;
                    try {
                        failCode = Integer.parseInt(code);
                    } catch (NumberFormatException e) {
                        failCode = 1004;
                    }
                    callback.onFail(failCode, reason);
                }

            } else {
                callback.onFail(response.code, response.desc);
            }
        } else {
            callback.onFail(1001, "response == null");
        }
    }


    /**
     * Maps an upload's reason_type to a user-facing hint; for example, 2 gives the low-light
     * message, and any unlisted value returns null. code must not be null, since a switch on null
     * throws NullPointerException.
     */
    private static String getMessage(String code) {
        String msg = null;
        switch (code) {
            case "0":
                msg = "上传成功,请继续采集";
                break;
            case "1":
                msg = "采集完成";
                break;
            case "2":
                msg = "当前光线较暗,请在光线充足的场景下重试";
                break;
            case "3":
                msg = "当前光线较强,请在光线正常的场景下重试";
                break;
            case "4":
                msg = "当前未检测到人脸,请将正脸对准圆框";
                break;
            case "5":
                msg = "您当前离摄像头太远，请接近重试";
                break;
            case "6":
                msg = "当前未检测到人脸,请将正脸对准圆框";
                break;
            case "7":
                msg = "当前检测到多个人脸,请重试";
                break;
            case "8":
                msg = "当前无图片,请重试";
                break;
            case "9":
                msg = "上传图片格式不正确,请重试";
                break;
            default:
                msg = null;
                break;
        }
        return msg;
    }

    /**
     * Throws instead of calling any callback, so a missing init surfaces as an unchecked exception
     * in the caller.
     */
    private static void checkHasInitialize() {
        if (!sHasInitialize) {
            throw new IllegalArgumentException("请先调用 FaceProxy.init() 方法初始化");
        }
    }

    /**
     * Called after checkHasInitialize in the picture methods, so a missing init is reported before
     * a missing login.
     */
    private static void checkHasLogin() {
        if (TextUtils.isEmpty(sUid)) {
            throw new IllegalArgumentException("请先调用 partnerLogin() 获取用户信息");
        }
    }
}
