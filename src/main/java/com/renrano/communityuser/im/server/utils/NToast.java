/*
 * Shows a short Toast with the given text. It must be called on a thread with a Looper, normally
 * the main thread.
 */
package com.renrano.communityuser.im.server.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 功能描述:Toast提示.
 */
public class NToast {

    /**
     * 短时间提示.
     *
     * @param context the context
     * @param text    提示内容
     */
    public static void shortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
