/*
 * Entry point for user setup and permission refresh, backed by CacheManager. init stores the app
 * key and secret. refreshInfo and refreshInfoByBuildings check their input on the caller's thread,
 * then run on a worker thread. That worker hands the server request to fetchPermissions, which
 * runs on a further thread, caches the permissions on success and reports every outcome through
 * the callback. isDataInit and checkIsInit depend on the Xid that only refreshInfo stores.
 */
package com.torsano.core2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torsano.core2.callback.RequestCallback;
import com.torsano.core2.helper.APIHelper;
import com.torsano.core2.helper.ThreadUtils;
import com.torsano.core2.module.CacheManager;
import com.torsano.core2.network.APIConnection;
import com.torsano.core2.network.bean.BaseResponse;
import com.torsano.core2.network.bean.PermissionList;

import java.util.List;

public class TalleNoSDK {

    private static TalleNoSDK instance;

    private Context context;
    private CacheManager cacheManager;

    private TalleNoSDK(Context context) {
        this.context = context;
        cacheManager = CacheManager.getInstance(this.context);
    }

    /**
     * Builds a fresh instance on every call, holding the application context and its CacheManager,
     * and stores it in instance.
     */
    public static TalleNoSDK getInstance(Context context) {
        instance = new TalleNoSDK(context.getApplicationContext());
        return instance;
    }

    /**
     * Fails with RESULT_CODE_INIT_FAILED when no Xid is cached. refreshInfoByBuildings alone never
     * satisfies this, since it only stores Did.
     */
    public boolean checkIsInit(RequestCallback callback) {
        if (!isDataInit()) {
            APIHelper.notifyFailedCallback(callback, RequestCallback.RESULT_CODE_INIT_FAILED, null);
            return false;
        }
        return true;
    }

    /**
     * 清理全部缓存的信息
     */
    public void clearCacheInfo(){
        cacheManager.clearConfig();
    }

    /**
     * 初始化appkey
     *
     * @param appKey
     * @param appSecret
     */
    public void init(String appKey, String appSecret) {
        cacheManager.setAppKey(appKey);
        cacheManager.setSecuryKey(appSecret);
    }

    /**
     * 判断数据是否已经初始化
     */
    public boolean isDataInit() {

        // 判断是否有初始化数据
        return !TextUtils.isEmpty(cacheManager.getXid());
    }

    /**
     * 更新Info 并通过回调返回是否成功
     *
     * @param userId   用户id，不超过8字节
     * @param callback
     */
    public void refreshInfo(final String userId, final RequestCallback<String> callback) {

        // userId不能超过8字节
        if (userId != null && userId.getBytes().length > 8) {
            APIHelper.handleCallback("userId.length != 8", callback);
            return;
        }
        // 运行在异步线程中
        ThreadUtils.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("haha", "TalleNoSDK refreshInfo:");

                    // userId为空
                    if (TextUtils.isEmpty(userId)) {
                        APIHelper.handleCallback("userId is null", callback);
                        return;
                    }


                    // userId已改变并且不为空时 清除缓存
                    String optUserId = cacheManager.getXid();
                    // Clears only when a different non-empty Xid was stored, so a first refresh or
                    // a repeat with the same user keeps cached data.
                    if (!TextUtils.isEmpty(optUserId) && !optUserId.equals(userId)) {

                        // 清除相关缓存
                        cacheManager.clearConfig();
                    }

                    //查询权限
                    fetchPermissions(callback, userId, null);

                    //更新id
                    cacheManager.putXid(userId);
                    // fetchPermissions only queues its own thread, so both ids are written without
                    // waiting for the server reply and are kept even if the request fails.
                    cacheManager.putDid(userId);

                } catch (Throwable e) {
                    // Any throwable from the cache or the hand-off is reported to the callback
                    // instead of escaping the worker.
                    APIHelper.handleCallback(e, callback);
                }
            }
        });
    }


    public void refreshInfoByBuildings(String userId, final List<String> buildings, final RequestCallback<String> callback) {
        // A null userId becomes eight ASCII zeros, exactly the 8-byte limit.
        if (userId == null) {
            userId = "00000000";
        }

        // userId不能超过8字节
        if (userId.getBytes().length > 8) {
            APIHelper.handleCallback("userId.length != 8", callback);
            return;
        }

        // A null or empty building list is rejected before any thread is started.
        if (buildings == null || buildings.isEmpty()) {
            APIHelper.handleCallback("buildings is empty", callback);
            return;
        }

        final String id = userId;
        ThreadUtils.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("haha", "TalleNoSDK refreshInfo:");

                    //查询权限
                    fetchPermissions(callback, id, buildings);

                    //更新id
                    cacheManager.putDid(id);

                } catch (Throwable e) {
                    APIHelper.handleCallback(e, callback);
                }
            }
        });
    }


    /**
     * A null buildings list selects the per-user request; otherwise the building list is sent and
     * userId is not passed. A null response, a code other than "200" or a throwable is still
     * reported through the callback.
     */
    private void fetchPermissions(final RequestCallback<String> callback, final String userId, final List<String> buildings) {
        // 运行在异步线程中
        ThreadUtils.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //查询权限
                    BaseResponse<PermissionList> baseResponse = buildings == null ?
                            APIConnection.requestPermission(context, userId) :
                            APIConnection.requestPermissionByBuildings(context, buildings);

                    if (baseResponse != null && baseResponse.getCode().equals("200")) {
                        //success
                        cacheManager.putPermission(baseResponse.getData().getPermissions());
                        // The data is cleared after caching, so the callback receives the response
                        // without the permission list.
                        baseResponse.setData(null);

                    }
                    //处理告知
                    APIHelper.handleCallback(context, baseResponse, callback);

                } catch (Throwable e) {
                    APIHelper.handleCallback(e, callback);
                }
            }
        });
    }
}
