/*
 * Static helpers for the face screens: checking and requesting runtime permissions, reading the
 * grant results that come back from a request, and encoding a bitmap as Base64 text.
 */
package com.renrano.communityuser.face.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Runtime permissions and the picture encoding used by the face screens.
 */
public class Utils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, int requestCode, String[] permissions) {
        // The answer arrives later, in the activity's onRequestPermissionsResult, with this same
        // requestCode; grantedPermission reads its grantResults.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True when at least one permission was asked and every one was granted.
     */
    public static boolean grantedPermission(int[] grantResults) {
        // Null or empty counts as refused. For example, {} returns false, {GRANTED, DENIED}
        // returns false and {GRANTED, GRANTED} returns true.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The bitmap as JPEG (quality 90), in Base64 without line breaks.
     */
    public static String bitmap2Base64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 on the 0–100 JPEG scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 characters, so the
        // result is one single line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
