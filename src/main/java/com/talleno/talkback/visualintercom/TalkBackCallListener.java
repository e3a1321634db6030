/*
 * Passes Linphone core call-state events on to a TalkbackCallStateBack. The constructor wraps the
 * callback in a single core listener. addListener and removeListener then register or unregister
 * that same listener object on the core, so both must be called on the same TalkBackCallListener
 * instance. No state reaches the callback until addListener has found a live core.
 */
package com.talleno.talkback.visualintercom;

import com.talleno.talkback.visualintercom.talkbackInterface.TalkbackCallStateBack;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * linphone 状态监听
 */

public class TalkBackCallListener {
    private LinphoneCoreListenerBase mListener;
    private TalkbackCallStateBack callBack;

    /**
     * 初始化
     * @param callBack
     */
    public TalkBackCallListener(TalkbackCallStateBack callBack){
        this.callBack = callBack;
        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                super.callState(lc, call, state, message);
                // The core's own state object is handed on, so receivers compare it with the
                // LinphoneCall.State constants.
                callBack.callState(state);
            }
        }
    ;}

    /**
     * Does nothing when the manager has no core or has been destroyed. Nothing retries later, so a
     * call made too early registers nothing and has to be repeated.
     */
    public  void addListener(){
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if(lc != null){
            lc.addListener(mListener);
        }
    }

    public  void removeListener(){
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if(lc != null){
            lc.removeListener(mListener);
        }
    }
}
