// Stand-in for linphone's LinphoneManager (org.linphone): the one phone core.
package org.linphone;

import android.content.Context;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Stand-in for linphone's LinphoneManager (the SIP library is not served here): holds the one
 * phone core while the service that created it runs, rings on an incoming call until stopRinging,
 * and keeps the two flags the intercom reads: a call is going on (mIsCallFalg), and its media
 * streams run (getStreamsRunningFlag).
 */
public class LinphoneManager {

    public static boolean mIsCallFalg = false;

    private static LinphoneManager instance;
    private static boolean sStreamsRunning = false;

    private final Context mContext;
    private final LinphoneCore mLc = new LinphoneCore();
    private boolean mRinging;

    private LinphoneManager(Context context) {
        mContext = context.getApplicationContext();
        mLc.addListener(new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                if (state == LinphoneCall.State.IncomingReceived) {
                    mRinging = true;
                }
                if (state == LinphoneCall.State.IncomingReceived || state == LinphoneCall.State.OutgoingInit) {
                    mIsCallFalg = true;
                } else if (state == LinphoneCall.State.StreamsRunning) {
                    sStreamsRunning = true;
                } else if (state == LinphoneCall.State.CallEnd) {
                    mRinging = false;
                    sStreamsRunning = false;
                } else if (state == LinphoneCall.State.CallReleased) {
                    mIsCallFalg = lc.getCallsNb() > 0;
                }
            }
        });
    }

    public static synchronized LinphoneManager createAndStart(Context context) {
        if (instance == null) {
            instance = new LinphoneManager(context);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.mLc.terminateAllCalls();
            instance = null;
        }
        mIsCallFalg = false;
        sStreamsRunning = false;
    }

    /**
     * Gives null when no manager exists, where linphone's getInstance throws a RuntimeException
     * instead.
     */
    public static synchronized LinphoneManager getInstance() {
        return instance;
    }

    public static synchronized LinphoneManager getInstanceWithNoException() {
        return instance;
    }

    /**
     * Null when no manager exists, while linphone's getLc goes through getInstance and throws.
     */
    public static synchronized LinphoneCore getLc() {
        return instance == null ? null : instance.mLc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return getLc();
    }

    public static boolean getStreamsRunningFlag() {
        return sStreamsRunning;
    }

    Context getContext() {
        return mContext;
    }

    public void stopRinging() {
        // Only clears the flag, since nothing here ever plays a ringtone or vibrates, unlike
        // linphone, which stops its ringer and vibrator.
        mRinging = false;
    }

    public void routeAudioToReceiver() {
        mLc.enableSpeaker(false);
    }

    /**
     * Adds video to the current call, if it has none.
     */
    public void addVideo() {
        LinphoneCall call = mLc.getCurrentCall();
        if (call != null && !call.getCurrentParamsCopy().getVideoEnabled()) {
            LinphoneCallParams params = call.getCurrentParamsCopy();
            params.setVideoEnabled(true);
            mLc.updateCall(call, params);
        }
    }
}
