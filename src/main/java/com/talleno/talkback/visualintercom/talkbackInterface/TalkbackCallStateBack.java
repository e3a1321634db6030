/*
 * Receives each call-state change that TalkBackCallListener forwards from the Linphone core.
 */
package com.talleno.talkback.visualintercom.talkbackInterface;

import org.linphone.core.LinphoneCall;

/**
 * 通话状态回调接口
 */
public interface TalkbackCallStateBack {

    void callState(LinphoneCall.State state);
}
