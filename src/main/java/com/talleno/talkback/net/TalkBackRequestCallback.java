/*
 * Single-method listener for a Result; its two constants are the only codes ResponseDispatcher
 * produces.
 */
package com.talleno.talkback.net;

/**
 * Answer of an intercom server request, delivered on the main thread.
 */
public interface TalkBackRequestCallback<T> {
    int RESULT_CODE_SUCCESS = 0x01;
    int RESULT_CODE_FAILED = 0x02;

    void onResult(Result<T> result);
}
