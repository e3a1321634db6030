/*
 * Receives an asynchronous Result; the constants are its codes, and only RESULT_CODE_SUCCESS
 * counts as success.
 */
package com.torsano.core2.callback;

public interface RequestCallback<T> {
    int RESULT_CODE_SUCCESS = 0x01;
    int RESULT_CODE_FAILED = 0x02;
    int RESULT_CODE_INIT_FAILED = 0x03;
    int RESULT_CODE_NO_PERMISSION = 0x04;

    void onResult(Result<T> result);
}
