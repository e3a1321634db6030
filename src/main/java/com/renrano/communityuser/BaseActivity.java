/*
 * Base for the FragmentActivity screens. It loads the Bahnschrift typeface once per process and
 * hands it to every screen, and it offers toast and network-check shortcuts. The house popup,
 * share sheet, group picker and one-key share are passed on to BaseHelper. Permission requests run
 * in two steps: requestPermissions asks the system only for what is still missing and stores the
 * callback, and onRequestPermissionsResult later reports granted() or denied() to that callback.
 */
package com.renrano.communityuser;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.renrano.communityuser.util.AbAppUtil;

import java.util.List;

/**
 * Base of the FragmentActivity screens: each calls initViews() itself after setContentView.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Request code that ties a result back to requestPermissions; results carrying any other code
     * are ignored here.
     */
    private static final int PERMISSION_REQUEST = 100;
    /**
     * Static, so the font file is decoded from assets only the first time a screen is created and
     * then shared by all later screens.
     */
    private static Typeface bahnschrift;
    /** The Bahnschrift face the screens use for figures. */
    protected Typeface tfBahnschrift;
    /**
     * Callback of the latest request that actually reached the system dialog; a request that needs
     * no dialog does not store it.
     */
    private RequestPermissionCallBack permissionCallBack;

    public interface RequestPermissionCallBack {
        void granted();

        void denied();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this check every new screen would read and decode the font file again.
        if (bahnschrift == null) {
            bahnschrift = Typeface.createFromAsset(getAssets(), "fonts/bahnschrift.ttf");
        }
        tfBahnschrift = bahnschrift;
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initActions();

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean inspectNet() {
        return AbAppUtil.isNetworkAvailable(this);
    }

    /**
     * Asks for the permissions not yet granted; the callback hears granted() when all are granted.
     */
    public void requestPermissions(Activity activity, String[] permissions, RequestPermissionCallBack callBack) {
        List<String> missing = BaseHelper.missingPermissions(activity, permissions);
        // Below API 23 the list is always empty, so there the callback hears granted() at once and
        // no dialog appears.
        if (missing.isEmpty()) {
            callBack.granted();
            return;
        }
        permissionCallBack = callBack;
        // The answer is delivered to the onRequestPermissionsResult of the activity passed in, so
        // callers pass this screen for the stored callback to be reached.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for another request code, or arriving before any callback was stored, are left
        // alone.
        if (requestCode == PERMISSION_REQUEST && permissionCallBack != null) {
            // A single refused permission is enough for denied(); granted() needs every entry
            // granted.
            if (BaseHelper.allGranted(grantResults)) {
                permissionCallBack.granted();
            } else {
                permissionCallBack.denied();
            }
        }
    }

    protected void showPopueWindowHouse() {
        BaseHelper.showHouse(this);
    }

    protected void showPopueWindowShare(String id, String title, String url, String text, String imgUrl, String cardImgUrl, int shareType, int extra) {
        BaseHelper.showShareSheet(this, id, title, url, text, imgUrl, cardImgUrl, shareType);
    }

    protected void showPopueWindowGroupsShare(String id, String title, String url, String text, String imgUrl, int shareType) {
        BaseHelper.showGroups(this, id, title, url, text, imgUrl, shareType);
    }

    protected void showShare(String title, String url, String text, String imgUrl, String platform) {
        BaseHelper.share(this, title, url, text, imgUrl, platform);
    }
}
