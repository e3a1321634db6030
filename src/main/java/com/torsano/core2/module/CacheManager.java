/*
 * Process-wide singleton over the SDK cache that keeps credentials, user ids and the door
 * permission list across restarts. APIConnection reads the app key and secret from here to sign
 * each request. The permission list is stored as Gson JSON text and rebuilt on every read, so each
 * getPermission call returns a new list.
 */
package com.torsano.core2.module;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsano.core2.network.bean.Permission;

import java.util.List;

/**
 * SDK的配置缓存：appKey/appSecret、用户id（xid、did）及开门权限。
 */
public class CacheManager extends BaseCache {

    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_SECURY_KEY = "secury_key";
    private static final String KEY_XID = "xid";
    private static final String KEY_DID = "did";
    private static final String KEY_PERMISSION = "permission";
    private static final String KEY_VIDEO_SERVICE = "setting_video_service";

    /**
     * Created once by getInstance; the context given to any later call is ignored.
     */
    private static CacheManager instance;

    private CacheManager(Context context) {
        super(context);
    }

    /**
     * synchronized so two threads calling at the same time cannot each create an instance.
     */
    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    /**
     * 清除用户相关的缓存（id与权限），appKey与appSecret保留。
     */
    public void clearConfig() {
        getACache().remove(KEY_XID);
        getACache().remove(KEY_DID);
        getACache().remove(KEY_PERMISSION);
    }

    public void setAppKey(String appKey) {
        getACache().put(KEY_APP_KEY, appKey);
    }

    public String getAppKey() {
        return getACache().getAsString(KEY_APP_KEY);
    }

    public void setSecuryKey(String securyKey) {
        getACache().put(KEY_SECURY_KEY, securyKey);
    }

    public String getSecuryKey() {
        return getACache().getAsString(KEY_SECURY_KEY);
    }

    public String getXid() {
        return getACache().getAsString(KEY_XID);
    }

    public void putXid(String xid) {
        getACache().put(KEY_XID, xid);
    }

    public String getDid() {
        return getACache().getAsString(KEY_DID);
    }

    public void putDid(String did) {
        getACache().put(KEY_DID, did);
    }

    public void putPermission(List<Permission> permissions) {
        // A null list is stored as the JSON text "null", which getPermission turns back into null.
        getACache().put(KEY_PERMISSION, new Gson().toJson(permissions));
    }

    public List<Permission> getPermission() {
        String json = getACache().getAsString(KEY_PERMISSION);
        // An absent or empty value gives null rather than an empty list, so callers have to check
        // for null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // Permission objects instead of plain maps.
        return new Gson().fromJson(json, new TypeToken<List<Permission>>() {
        }.getType());
    }

    /**
     * 最近一次用refreshInfo登记的用户id。
     */
    public String getLastRegistName() {
        // Reads the same key as getXid, so it returns whatever putXid stored last, or null when
        // clearConfig has removed it.
        return getXid();
    }

    /**
     * 是否开启可视对讲服务，未设置时为开启。
     */
    public boolean getSettingVideoService() {
        return getACache().getAsBoolean(KEY_VIDEO_SERVICE, true);
    }
}
