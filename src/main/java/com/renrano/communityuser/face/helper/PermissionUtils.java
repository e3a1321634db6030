/*
 * Sends the user to a system screen where this app's permissions can be granted. It first tries
 * the vendor permission-editor action, passing this package name as an extra. If no activity
 * resolves that action, or starting it fails, it opens the standard application-details settings
 * page instead.
 */
package com.renrano.communityuser.face.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the screen where the user can grant this app a permission it was refused.
 */
public class PermissionUtils {

    /**
     * MIUI has its own permission editor; any other system shows the app's details page.
     */
    public static void gotoMiuiPermission(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        // resolveActivity returns null when no installed activity handles the action, so the code
        // goes straight to the fallback and does not throw.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI built from this app's own package name selects this app's
        // details page.
        details.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(details);
    }
}
