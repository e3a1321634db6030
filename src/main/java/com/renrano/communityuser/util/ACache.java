/*
 * Keeps one ACache per absolute cache path in a static map and creates its folder, ACache under
 * the app's cache directory, the first time it is asked for.
 */
package com.renrano.communityuser.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述:缓存. One instance per cache folder (<cacheDir>/ACache), made on first use.
 */
public class ACache {

    /**
     * Keyed by absolute path, so every Context of the app gets the same instance.
     */
    private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

    /** 缓存目录 */
    private final File cacheDir;

    /**
     * 描述:获取应用缓存目录下的缓存实例.
     */
    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        // The lookup and the insert happen under one lock, so two first calls cannot create two
        // instances.
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            // mkdirs also creates any missing parent folders.
            cacheDir.mkdirs();
        }
    }
}
