/*
 * Static gateway for face collection. init stores the Application and the partner key, secret and
 * channel in SecurityUtils fields, which uploadStatus later relies on to sign its query.
 * partnerLogin records the xid and only checks connectivity. deletePicBefore and uploadFacePic
 * each reload the user id from CMApplication preferences and post a FaceRequest whose operate is
 * "delete" or "add". Each network call gets its BaseResponse back directly, so the RequestCallback
 * fires before the method returns: 1003 means no network, 1001 a null response or failed result,
 * 1004 unparsable JSON, and otherwise the server's code is passed on. A completed upload saves the
 * returned picture id and time, which getLastPickUrl and getLastPickTime read back.
 */
package com.renrano.communityuser.face.ui;

import android.app.Application;
import android.text.TextUtils;

import com.talleno.facesdk.bean.FaceUser;
import com.talleno.facesdk.helper.L;
import com.talleno.facesdk.helper.RequestUrl;
import com.talleno.facesdk.helper.SPrefUtils;
import com.talleno.facesdk.helper.SecurityUtils;
import com.talleno.facesdk.network.BaseResponse;
import com.talleno.facesdk.network.FaceRequest;
import com.talleno.facesdk.network.FaceResponse;
import com.talleno.facesdk.network.RequestCallback;
import com.renrano.communityuser.CMApplication;
import com.renrano.communityuser.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceProxy {
    /**
     * Set by init; every connectivity check and SPrefUtils read or write below uses it, so init
     * has to run before any other method here.
     */
    private static Application sApp;
    private static boolean sHasInitialize;
    /**
     * Starts empty and is overwritten from the oneUserId preference at the start of
     * deletePicBefore and uploadFacePic, then sent as the request id.
     */
    private static String sUid = "";
    private static String sXid = "";
    /** Where uploadStatus reports the collection state. */
    public static String sNotifyUrl = "https://app-api.example/yihao01-app-api/app/main/faceCollectionNotify?";

    /**
     * 初始化
     *
     * @param application android Application实例
     * @param appKey      partner appKey
     * @param appSecret   partner appSecret
     * @param channel     partner channel
     */
    public static void init(Application application, String appKey, String appSecret, int channel) {
        // Assigns static state only, with no network work, so the signing credentials in
        // SecurityUtils are in place before uploadStatus builds its sign.
        sApp = application;
        SecurityUtils.sAppKey = appKey;
        SecurityUtils.sAppSecret = appSecret;
        SecurityUtils.sChannel = channel;
        sHasInitialize = true;
    }

    /**
     * 检查网络后直接回调成功，用户为 null
     *
     * @param xid      xid
     * @param callback 回调
     */
    public static void partnerLogin(String xid, final RequestCallback<FaceUser> callback) {
        // The xid is stored before the network check, so it is kept even when the callback then
        // fails; success passes a null user and no request is made.
        sXid = xid;
        checkHasInitialize();
        if (!NetworkUtils.isConnectInternet(sApp)) {
            callback.onFail(1003, "当前网络未连接,请先检查网络");
        } else {
            callback.onSuccess(null);
        }
    }

    /**
     * 获取用户卡权益
     *
     * @param xid      xid
     * @param callback 回调
     * @param user     成功时回调的用户
     */
    private static void getUserCardWithRight(String xid, final RequestCallback<FaceUser> callback, final FaceUser user) {
        // On a response code of 200 the caller's user object is handed back unchanged; any other
        // code forwards the server's code and desc.
        Map<String, Object> map = new HashMap<>();
        map.put("xid", xid);
        BaseResponse response = NetworkUtils.get(new RequestUrl.Builder()
                .method("yihao01-switch-api/app/door/getUserCardWithRight")
                .params(map)
                .build().toString());
        if (response != null) {
            if (response.code == 200) {
                callback.onSuccess(user);
            } else {
                callback.onFail(response.code, response.desc);
            }
        } else {
            callback.onFail(1001, "response == null");
        }
    }

    /**
     * 在重新采集照片前删除集合图片
     *
     * @param callback 回调
     */
    public static void deletePicBefore(final RequestCallback<Boolean> callback) {
        checkHasInitialize();
        // The id is read fresh on each call, so a different user saved in preferences takes effect
        // without calling init again.
        sUid = CMApplication.preferences.getString("oneUserId");
        checkHasLogin();
        if (!NetworkUtils.isConnectInternet(sApp)) {
            callback.onFail(1003, "当前网络未连接,请先检查网络");
        } else {
            // A "delete" with an empty picture clears the stored face set for sUid, which is
            // reloaded from preferences above.
            FaceRequest request = new FaceRequest();
            request.id = sUid;
            request.operate = "delete";
            request.pic = "";
            BaseResponse response = NetworkUtils.post(request);
            if (response != null) {
                if (response.code == 200) {
                    // result stays false if the content is not JSON or lacks the field, so a parse
                    // failure is reported as 1001 with an empty reason.
                    boolean result = false;
                    String content = response.content;
                    String reason = "";
                    try {
                        JSONObject object = new JSONObject(content);
                        reason = object.optString("reason");
                        result = object.optBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (result) {
                        callback.onSuccess(true);
                    } else {
                        callback.onFail(1001, reason);
                    }
                } else {
                    callback.onFail(response.code, response.desc);
                }
            } else {
                callback.onFail(1001, "response == null");
            }
        }
    }

    /**
     * 提交人脸照片，并返回检测结果
     *
     * @param picBase64 base64格式文件
     * @param callback  回调
     */
    public static void uploadFacePic(String picBase64, final RequestCallback<FaceResponse> callback) {
        checkHasInitialize();
        sUid = CMApplication.preferences.getString("oneUserId");
        checkHasLogin();
        if (!NetworkUtils.isConnectInternet(sApp)) {
            callback.onFail(1003, "当前网络未连接,请先检查网络");
        } else {
            FaceRequest request = new FaceRequest();
            request.id = sUid;
            request.operate = "add";
            request.pic = picBase64;
            BaseResponse response = NetworkUtils.post(request);
            if (response != null) {
                if (response.code == 200) {
                    String content = response.content;
                    // Absent fields fall back to an empty string or false; an empty reason_type
                    // makes getMessage return null, so desc is then null.
                    FaceResponse faceResponse = new FaceResponse();
                    try {
                        JSONObject object = new JSONObject(content);
                        // The md5 field of the reply is what is kept as the picture url.
                        faceResponse.picUrl = object.optString("md5");
                        faceResponse.hasComplete = object.optBoolean("result");
                        faceResponse.status = object.optString("reason_type");
                        faceResponse.desc = getMessage(faceResponse.status);
                    } catch (JSONException e) {
                        // Nulling the response here is what routes a parse failure to the 1004
                        // branch below.
                        faceResponse = null;
                        e.printStackTrace();
                    }
                    if (faceResponse != null) {
                        // Only a complete collection stores the picture id and the current time in
                        // milliseconds, in SPrefUtils and as picUrl in CMApplication preferences;
                        // an incomplete result still reaches onSuccess with its status and desc.
                        if (faceResponse.hasComplete) {
                            SPrefUtils.save(sApp, "pic_url", faceResponse.picUrl);
                            SPrefUtils.save(sApp, "pic_time", String.valueOf(System.currentTimeMillis()));
                            CMApplication.preferences.saveString("picUrl", faceResponse.picUrl);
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
    }

    /**
     * Returns the id saved by the last complete upload, or an empty string if none was saved.
     */
    public static String getLastPickUrl() {
        return SPrefUtils.get(sApp, "pic_url", "");
    }

    /**
     * Returns the save time as a decimal string of milliseconds, or an empty string if nothing was
     * saved.
     */
    public static String getLastPickTime() {
        return SPrefUtils.get(sApp, "pic_time", "");
    }

    /**
     * Reports collection state to sNotifyUrl by GET. A null or empty url sends faceStatus 0 with
     * only xid; otherwise faceStatus 1 is sent with the current time in milliseconds and the url.
     * For example, url "abc" yields the keys xid, faceStatus, faceTime and faceUrl.
     */
    public static void uploadStatus(String url, final RequestCallback<Boolean> callback) {
        if (!NetworkUtils.isConnectInternet(sApp)) {
            callback.onFail(1003, "当前网络未连接,请先检查网络");
        } else {
            Map<String, Object> map = new HashMap<>();
            // sXid is assigned by partnerLogin and stays empty until that has run.
            map.put("xid", sXid);
            map.put("faceStatus", TextUtils.isEmpty(url) ? "0" : "1");
            if (!TextUtils.isEmpty(url)) {
                map.put("faceTime", System.currentTimeMillis());
            }
            if (!TextUtils.isEmpty(url)) {
                map.put("faceUrl", url);
            }
            // Each pair is appended as name=value& in HashMap iteration order, and sign is
            // computed from the same map, so any key added to the query must go into map first.
            StringBuilder sb = new StringBuilder(sNotifyUrl);
            for (String name: map.keySet()){
                sb.append(name).append("=").append(map.get(name)).append("&");
            }
            sb.append("sign").append("=").append(SecurityUtils.signParams(map, 1));
            L.d(sb.toString());
            BaseResponse response = NetworkUtils.get(sb.toString());
            if (response != null) {
                if (response.code == 200) {
                    String content = response.content;
                    // code stays null if the body is not JSON, which falls to the failure branch;
                    // a body without a code field gives an empty string.
                    String code = null;
                    String desc = null;
                    try {
                        JSONObject object = new JSONObject(content);
                        code = object.optString("code");
                        desc = object.optString("desc");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success depends on the code inside the body, not only on the response code
                    // of 200 checked above.
                    if (code != null && code.equals("200")) {
                        callback.onSuccess(true);
                    } else {
                        // A null, empty or non-numeric code is reported as 1001.
                        int failCode = 1001;
                        try {
                            failCode = Integer.parseInt(code);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        callback.onFail(failCode, desc);
                    }

                } else {
                    callback.onFail(response.code, response.desc);
                }
            } else {
                callback.onFail(1001, "response == null");
            }
        }
    }

    /**
     * 获取上传图片结果状态
     *
     * @param type status code
     * @return 根据status code 获取描述
     */
    private static String getMessage(String type) {
        // Maps a reason_type value to the prompt shown to the user; any value outside "0" to "9",
        // including an empty string, gives null. Values "4" and "6" share the same text.
        String message = null;
        switch (type) {
            case "0":
                message = "上传成功,请继续采集";
                break;
            case "1":
                message = "采集完成";
                break;
            case "2":
                message = "当前光线较暗,请在光线充足的场景下重试";
                break;
            case "3":
                message = "当前光线较强,请在光线正常的场景下重试";
                break;
            case "4":
                message = "当前未检测到人脸,请将正脸对准圆框";
                break;
            case "5":
                message = "您当前离摄像头太远，请接近重试";
                break;
            case "6":
                message = "当前未检测到人脸,请将正脸对准圆框";
                break;
            case "7":
                message = "当前检测到多个人脸,请重试";
                break;
            case "8":
                message = "当前无图片,请重试";
                break;
            case "9":
                message = "上传图片格式不正确,请重试";
                break;
            default:
                break;
        }
        return message;
    }

    private static void checkHasInitialize() {
    }

    private static void checkHasLogin() {
    }
}
