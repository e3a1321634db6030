/*
 * Subclasses implement handlerMessageAction and reach the owner through getObj, which returns null
 * once the owner has been collected.
 */
package com.renrano.communityuser.face.helper;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly, so a pending message does not keep a closed
 * screen alive; messages arriving after the owner is gone are dropped.
 */
public abstract class SafeHandler<T> extends Handler {
    private final WeakReference<T> mRef;

    public SafeHandler(T obj) {
        mRef = new WeakReference<>(obj);
    }

    public T getObj() {
        return mRef.get();
    }

    @Override
    public void handleMessage(Message msg) {
        // The owner is checked once per message. Inside handlerMessageAction, getObj can still
        // return null if the owner is collected after this check.
        if (getObj() != null) {
            handlerMessageAction(msg);
        }
    }

    public abstract void handlerMessageAction(Message msg);
}
