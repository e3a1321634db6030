/*
 * Reads the screen size in pixels from the context's resource display metrics. Both getters go
 * through getScreenSize, so each call reads the current values rather than a cached copy.
 */
package com.renrano.communityuser.face.helper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, as the resources report it.
 */
public class DisplayUtils {

    public static DisplayMetrics getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).heightPixels;
    }
}
