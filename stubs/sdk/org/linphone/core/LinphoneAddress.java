// Stand-in for linphone's LinphoneAddress (org.linphone.core).
package org.linphone.core;

/**
 * Stand-in for linphone's LinphoneAddress (the SIP library is not served here): the SIP user name
 * of the other party of a call, and the transports an account can use.
 */
public class LinphoneAddress {

    public enum TransportType {
        LinphoneTransportUdp,
        LinphoneTransportTcp
    }

    private final String userName;

    LinphoneAddress(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
