// Stand-in for linphone's LinphoneCoreListenerBase (org.linphone.core).
package org.linphone.core;

/**
 * Stand-in for linphone's LinphoneCoreListenerBase (the SIP library is not served here): a listener
 * added to the core is told of every call state change and of echo calibration results.
 */
public class LinphoneCoreListenerBase {

    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    public void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data) {
    }
}
