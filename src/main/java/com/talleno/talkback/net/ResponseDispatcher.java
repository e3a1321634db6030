/*
 * Maps an ApiResponse<String> onto a Result and delivers it through one shared main-thread
 * Handler, so dispatch may be called from a worker thread such as one run by TaskExecutor. The
 * callback runs later on the main looper and never inside dispatch itself, even when dispatch is
 * called on the main thread.
 */
package com.talleno.talkback.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Turns a server reply into a Result and hands it to the callback on the main thread: code "200"
 * is success with the reply's data; any other code, or no reply at all, is failure.
 */
public class ResponseDispatcher {
    /**
     * Bound to the main looper when the class loads, so every post lands on the UI thread whatever
     * thread the caller is on.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void dispatch(Context context, ApiResponse<String> response,
                                final TalkBackRequestCallback<String> callback) {
        // Final so the anonymous Runnable can capture it; on failure the data is always null, even
        // when the reply carried some.
        final Result<String> result;
        if (response == null) {
            result = new Result<>(TalkBackRequestCallback.RESULT_CODE_FAILED, "response == null", null);
        } else if ("200".equals(response.getCode())) {
            result = new Result<>(TalkBackRequestCallback.RESULT_CODE_SUCCESS, response.getDesc(), response.getData());
        } else {
            result = new Result<>(TalkBackRequestCallback.RESULT_CODE_FAILED, response.getDesc(), null);
        }
        // callback must be non-null, or the posted Runnable throws NullPointerException later on
        // the main thread rather than here.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
