/*
 * Wraps one private preferences file as a process-wide singleton, with typed boolean and int
 * getters and setters keyed by string. Callers supply the default that is returned when a key was
 * never written.
 */
package com.renrano.communityuser.face.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the face screens kept between runs (voice_icon_status, catch_face_pic_count,
 * show_id_card_tips).
 */
public class SPUtil {
    private static final String NAME = "face_setting";
    private static SPUtil sInstance;

    private final SharedPreferences mPreferences;

    private SPUtil(Context context) {
        // The application context is kept, not the caller's context, so the singleton does not
        // hold the first screen that asked for it.
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized stops two threads from both seeing null and building separate instances over
     * the same file.
     */
    public static synchronized SPUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SPUtil(context);
        }
        return sInstance;
    }

    public boolean getSettingParam(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getSettingParam(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setSettingParam(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a getSettingParam
        // right after this call already sees the new value.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void setSettingParam(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
