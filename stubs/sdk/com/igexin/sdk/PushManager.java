// Stand-in for Getui push's PushManager (com.igexin.sdk): initialising it registers this install,
// which gets a client id (cid) kept across starts; the id is null until initialise has run.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private static final String PREFS = "igexin_push";
    private static final String KEY_CID = "cid";

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_CID, null) == null) {
            // The id is made here on the device at once, with no network, whereas Getui's service
            // assigns it from its server.
            prefs.edit().putString(KEY_CID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public String getClientid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CID, null);
    }
}
