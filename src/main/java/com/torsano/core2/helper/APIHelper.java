/*
 * Every entry point builds a Result and passes it to deliver, which posts it to the main looper,
 * so a request running on a background thread can report to UI code. The BaseResponse overload
 * maps the reply's code string onto RequestCallback codes, while the String and Throwable
 * overloads build a Result from a message alone.
 */
package com.torsano.core2.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsano.core2.callback.RequestCallback;
import com.torsano.core2.callback.Result;
import com.torsano.core2.network.bean.BaseResponse;
import com.torsano.core2.network.bean.PermissionList;

/**
 * 把请求结果转成Result，在主线程回调调用者。callback为null时不回调。
 */
public class APIHelper {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void notifyFailedCallback(RequestCallback callback, int code, String msg) {
        deliver(callback, new Result(code, msg, null));
    }

    public static void handleCallback(String msg, RequestCallback callback) {
        deliver(callback, new Result(msg));
    }

    public static void handleCallback(Throwable e, RequestCallback callback) {
        // e.toString() puts the exception's class name in front of its message; a null e throws
        // here, before anything is posted.
        deliver(callback, new Result(e.toString()));
    }

    /**
     * code "200"为成功，"403"为appKey或签名未被接受，其余为失败。
     */
    public static void handleCallback(Context context, BaseResponse<PermissionList> response, RequestCallback<String> callback) {
        // A missing reply goes out through the message-only Result, with no code mapped from the
        // server.
        if (response == null) {
            deliver(callback, new Result<String>("response is null"));
            return;
        }
        int code;
        // Putting the literal first means a null code falls through to RESULT_CODE_FAILED instead
        // of throwing.
        if ("200".equals(response.getCode())) {
            code = RequestCallback.RESULT_CODE_SUCCESS;
        } else if ("403".equals(response.getCode())) {
            code = RequestCallback.RESULT_CODE_NO_PERMISSION;
        } else {
            code = RequestCallback.RESULT_CODE_FAILED;
        }
        // The data is always null, so even on success only the mapped code and desc reach the
        // caller and the PermissionList in the reply is not passed on.
        deliver(callback, new Result<String>(code, response.getDesc(), null));
    }

    private static void deliver(final RequestCallback callback, final Result result) {
        // A null callback means the caller wants no answer; the Result has already been built and
        // is simply dropped.
        if (callback == null) {
            return;
        }
        // Posted even when already on the main thread, so the callback runs after the current
        // message and never inside the caller's own frame.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
