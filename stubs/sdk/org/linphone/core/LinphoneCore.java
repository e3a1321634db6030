// Stand-in for linphone's LinphoneCore (org.linphone.core): a SIP phone, not rebuilt.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for linphone's LinphoneCore (the SIP library is not served here). A SIP phone, not
 * rebuilt: it keeps its calls, codecs, speaker and microphone state and the video windows it is
 * given, and tells every listener of each call state change. No network is used: the other party
 * (a door station, or a test playing one) raises an incoming call with incomingCall and ends it with
 * terminateCall; the phone side accepts with acceptCall and sends DTMF digits into the current call.
 */
public class LinphoneCore {

    public enum EcCalibratorStatus {
        Done,
        DoneNoEcho,
        Failed
    }

    private final List<LinphoneCoreListenerBase> listeners = new CopyOnWriteArrayList<>();
    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
    private final PayloadType[] audioCodecs = {
            new PayloadType("opus", 48000), new PayloadType("speex", 16000), new PayloadType("speex", 8000),
            new PayloadType("PCMU", 8000), new PayloadType("PCMA", 8000), new PayloadType("iLBC", 8000),
            new PayloadType("G722", 8000)};
    private final PayloadType[] videoCodecs = {
            new PayloadType("VP8", 90000), new PayloadType("H264", 90000), new PayloadType("MP4V-ES", 90000)};
    private boolean speakerEnabled;
    private boolean micMuted;
    private Object previewWindow;
    private Object videoWindow;

    public void addListener(LinphoneCoreListenerBase listener) {
        listeners.add(listener);
    }

    public void removeListener(LinphoneCoreListenerBase listener) {
        listeners.remove(listener);
    }

    public PayloadType[] getAudioCodecs() {
        return audioCodecs;
    }

    public PayloadType[] getVideoCodecs() {
        return videoCodecs;
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        if (pt == null) {
            throw new LinphoneCoreException("no such payload type");
        }
        pt.enabled = enable;
    }

    public void enableSpeaker(boolean enable) {
        // Only stores the flag, so no audio is rerouted, unlike linphone, which switches the
        // output to the loudspeaker.
        speakerEnabled = enable;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void muteMic(boolean mute) {
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void setPreviewWindow(Object window) {
        previewWindow = window;
    }

    public void setVideoWindow(Object window) {
        videoWindow = window;
    }

    /**
     * The call in progress: the newest call that has not ended, or null.
     */
    public LinphoneCall getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            LinphoneCall call = calls.get(i);
            if (call.getState() != LinphoneCall.State.CallEnd) {
                return call;
            }
        }
        return null;
    }

    public int getCallsNb() {
        return calls.size();
    }

    /**
     * Takes the new parameters into the call; 0 when done, -1 for a call this phone does not hold.
     */
    public int updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (!calls.contains(call)) {
            return -1;
        }
        call.applyParams(params);
        return 0;
    }

    public void sendDtmf(char digit) {
        LinphoneCall call = getCurrentCall();
        if (call != null) {
            call.addDtmf(digit);
        }
    }

    /**
     * The other party calls this phone: the call is held and reported IncomingReceived.
     */
    public LinphoneCall incomingCall(String remoteUserName) {
        LinphoneCall call = new LinphoneCall(remoteUserName);
        calls.add(call);
        changeState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    /**
     * Takes an incoming call: it connects and its media streams run.
     */
    public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        if (!calls.contains(call)) {
            throw new LinphoneCoreException("no such call");
        }
        // Both state changes reach the listeners at once, on the caller's thread, while linphone
        // reports states later from its core loop.
        changeState(call, LinphoneCall.State.Connected, "Connected");
        changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    /**
     * Ends one call, from either side: it ends, and is released once no longer held.
     */
    public void terminateCall(LinphoneCall call) {
        if (!calls.contains(call)) {
            return;
        }
        // CallEnd and CallReleased are both reported before this returns, on the caller's thread,
        // while linphone reports them later from its core loop.
        changeState(call, LinphoneCall.State.CallEnd, "Call ended");
        calls.remove(call);
        changeState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : new ArrayList<>(calls)) {
            terminateCall(call);
        }
    }

    private void changeState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.setState(state);
        for (LinphoneCoreListenerBase listener : listeners) {
            listener.callState(this, call, state, message);
        }
    }
}
