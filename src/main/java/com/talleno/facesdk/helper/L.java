/*
 * Debug logger; DEBUG is fixed at false, so d() writes nothing.
 */
package com.talleno.facesdk.helper;

import android.util.Log;

public class L {
    private static final Boolean DEBUG = false;

    public static void d(String info) {
        if (DEBUG) {
            Log.d("facesdk-log", info);
        }
    }
}
