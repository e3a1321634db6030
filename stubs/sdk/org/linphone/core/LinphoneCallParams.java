// Stand-in for linphone's LinphoneCallParams (org.linphone.core).
package org.linphone.core;

/**
 * Stand-in for linphone's LinphoneCallParams (the SIP library is not served here): whether a call
 * carries video.
 */
public class LinphoneCallParams {
    private boolean videoEnabled;

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }
}
