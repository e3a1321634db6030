/*
 * Generic answer callback for face SDK calls, typed by result.
 */
package com.talleno.facesdk.network;

/**
 * Answer of a face SDK call: exactly one of the two methods is called.
 */
public interface RequestCallback<T> {
    void onSuccess(T value);

    void onFail(int code, String msg);
}
