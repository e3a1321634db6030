/*
 * Stores and reads string values in a private SharedPreferences file named by NAME. Every call
 * looks the file up again from the given Context.
 */
package com.talleno.facesdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values the face SDK keeps between runs (the last collected picture and its time).
 */
public class SPrefUtils {
    private static final String NAME = "facesdk";

    public static void save(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value is visible to get at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defValue) {
        // Gives defValue when the key was never saved.
        return prefs(context).getString(key, defValue);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
