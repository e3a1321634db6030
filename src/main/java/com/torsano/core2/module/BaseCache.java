/*
 * Gives each subclass the application context and an ACache over one named SharedPreferences file,
 * so every cache built on it reads and writes the same store. ACache writes with apply, which
 * updates the in-memory map at once and saves to disk in the background, so a read right after a
 * put already sees the new value.
 */
package com.torsano.core2.module;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存基类，数据存放在SDK自己的SharedPreferences中，进程重启后仍在。
 */
public abstract class BaseCache {

    /**
     * Every BaseCache subclass shares this one file, so their keys must not collide.
     */
    private static final String CACHE_NAME = "torsano_sdk_cache";

    private Context context;
    private ACache aCache;

    protected BaseCache(Context context) {
        // The application context is kept instead of the one passed in, so keeping this object for
        // the life of the process does not hold on to an Activity.
        this.context = context.getApplicationContext();
        aCache = new ACache(this.context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE));
    }

    public Context getContext() {
        return context;
    }

    public ACache getACache() {
        return aCache;
    }

    /**
     * 键值存储。
     */
    public static class ACache {
        private SharedPreferences preferences;

        ACache(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void put(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }

        public boolean getAsBoolean(String key, boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }

        public void put(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }

        public String getAsString(String key) {
            // Null when the key is absent, unlike getAsBoolean, which returns the caller's
            // default.
            return preferences.getString(key, null);
        }

        public void remove(String key) {
            // Removing a key that is not there changes nothing.
            preferences.edit().remove(key).apply();
        }
    }
}
