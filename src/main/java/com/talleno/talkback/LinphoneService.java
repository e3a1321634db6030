/*
 * Runs a foreground Service that owns the LinphoneManager core for as long as the service lives.
 * onCreate starts the core and registers a call-state listener, and onDestroy removes the listener
 * and destroys the core. An incoming call is taken with the microphone muted, and the configured
 * in-call activity is then started. sInstance is the shared flag that other code reads through
 * isServiceRunning and isReady.
 */
package com.talleno.talkback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.talleno.cchenglib.InCallActivity;
import com.talleno.talkback.utils.PermissionUtils2;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Keeps the SIP phone (LinphoneManager) running in the foreground while the intercom is on, and
 * answers a door station's call: the call is taken with the microphone muted, so the video shows
 * while the phone still rings, and the in-call screen is started (the one set by
 * TalkBackApi.setIncallActivityInfo, else InCallActivity), where the user answers or hangs up.
 */
public class LinphoneService extends Service {
    private static final String TAG = "LinphoneService";
    private static final String CHANNEL_ID = "talkback";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Set only after the listener is registered and cleared first in onDestroy, so a non-null
     * value means the core was started.
     */
    private static LinphoneService sInstance;

    private LinphoneCoreListenerBase mListener;

    public static boolean isReady() {
        // Stricter than isServiceRunning: it also needs the manager's core to still exist.
        return sInstance != null && LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null;
    }

    public static boolean isServiceRunning() {
        return sInstance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first, so the service is in the foreground before the core starts any work.
        startForeground(NOTIFICATION_ID, buildNotification());
        // Must run before getLc below, which reads the core this call creates.
        LinphoneManager.createAndStart(this);
        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                // Only IncomingReceived is acted on; every other state change is ignored.
                if (state == LinphoneCall.State.IncomingReceived) {
                    onIncomingCall(lc, call);
                }
            }
        };
        LinphoneManager.getLc().addListener(mListener);
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, which runs onCreate again
        // and restarts the core.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared before teardown, so the status checks turn false while the core is being
        // destroyed.
        sInstance = null;
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // The core may already be gone, in which case there is no listener to remove.
        if (lc != null) {
            lc.removeListener(mListener);
        }
        LinphoneManager.destroy();
        stopForeground(true);
        super.onDestroy();
    }

    private void onIncomingCall(LinphoneCore lc, LinphoneCall call) {
        Log.i(TAG, "incoming call from " + call.getRemoteAddress().getUserName());
        // Muting before accepting means no local audio is sent while the user decides.
        lc.muteMic(true);
        try {
            lc.acceptCall(call);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
            // A call that could not be accepted opens no screen.
            return;
        }
        Intent intent = new Intent();
        String packageName = PermissionUtils2.getIncallPackage(this);
        String activityName = PermissionUtils2.getIncallActivity(this);
        // The stored package and activity are used only when both are non-empty; otherwise the
        // built-in InCallActivity is started.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
            intent.setClassName(packageName, activityName);
        } else {
            intent.setClass(this, InCallActivity.class);
        }
        // Required to start an activity from a Service context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does nothing, so repeated onCreate calls
            // are harmless; low importance keeps the notice silent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "可视对讲", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle("可视对讲")
                .setContentText("可视对讲已开启")
                .build();
    }
}
