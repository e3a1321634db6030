/*
 * Carries a result code, message and optional data to a RequestCallback; isSuccess is true only
 * for RESULT_CODE_SUCCESS.
 */
package com.torsano.core2.callback;

public class Result<T> {
    private int code;
    private String message;
    private T data;

    public Result(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * A message-only result is a failure with RESULT_CODE_FAILED and null data.
     */
    public Result(String message) {
        this.code = RequestCallback.RESULT_CODE_FAILED;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == RequestCallback.RESULT_CODE_SUCCESS;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
