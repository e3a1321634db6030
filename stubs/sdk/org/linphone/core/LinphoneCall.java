// Stand-in for linphone's LinphoneCall (org.linphone.core): one call.
package org.linphone.core;

/**
 * Stand-in for linphone's LinphoneCall (the SIP library is not served here): one call, with the
 * other party's address, its current parameters, its state and the DTMF digits sent into it.
 */
public class LinphoneCall {

    /**
     * A call state; each state is one object, so states compare by identity.
     */
    public static class State {
        /**
         * Only six of linphone's call states exist here, with linphone's values, so states such as
         * OutgoingRinging, Paused or Error are never reported.
         */
        public static final State IncomingReceived = new State(1, "IncomingReceived");
        public static final State OutgoingInit = new State(2, "OutgoingInit");
        public static final State Connected = new State(6, "Connected");
        public static final State StreamsRunning = new State(7, "StreamsRunning");
        public static final State CallEnd = new State(13, "CallEnd");
        public static final State CallReleased = new State(18, "Released");

        private final int mValue;
        private final String mStringValue;

        protected State(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }

        public int value() {
            return mValue;
        }

        @Override
        public String toString() {
            return mStringValue;
        }
    }

    private final LinphoneAddress remoteAddress;
    private final LinphoneCallParams params = new LinphoneCallParams(true);
    private final StringBuilder dtmfs = new StringBuilder();
    private State state;

    LinphoneCall(String remoteUserName) {
        remoteAddress = new LinphoneAddress(remoteUserName);
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams(params.getVideoEnabled());
    }

    public State getState() {
        return state;
    }

    /**
     * The DTMF digits sent into this call so far, as the other party heard them.
     */
    public String getSentDtmfs() {
        return dtmfs.toString();
    }

    void setState(State state) {
        this.state = state;
    }

    void applyParams(LinphoneCallParams newParams) {
        params.setVideoEnabled(newParams.getVideoEnabled());
    }

    void addDtmf(char digit) {
        dtmfs.append(digit);
    }
}
