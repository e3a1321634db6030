/*
 * Keeps one app-wide instance that holds the current member's user-info database and swaps it when
 * openDB is called again.
 */
package com.renrano.communityuser;

import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the logged-in member's user-info database, opened once the IM connection succeeds.
 */
public class SealUserInfoManager {

    private static SealUserInfoManager instance;
    private SQLiteDatabase db;

    /**
     * Synchronized so two threads asking at once still get the same instance.
     */
    public static synchronized SealUserInfoManager getInstance() {
        if (instance == null) {
            instance = new SealUserInfoManager();
        }
        return instance;
    }

    /** Opens the current member's database (one per user id), creating it on first use. */
    public void openDB() {
        // The previous member's database is closed before the new one replaces it.
        if (db != null && db.isOpen()) {
            db.close();
        }
        String userId = CMApplication.preferences.getString("userid");
        // One file per user id, e.g. user id 42 gives "userinfo_42.db"; mode 0 is private to the
        // app.
        db = CMApplication.purseApp.openOrCreateDatabase("userinfo_" + userId + ".db", 0, null);
    }
}
