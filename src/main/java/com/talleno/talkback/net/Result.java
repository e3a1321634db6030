/*
 * Value object that carries a status code, a message and optional data from ResponseDispatcher to
 * a TalkBackRequestCallback; with no setters, it keeps what its constructor was given.
 */
package com.talleno.talkback.net;

/**
 * Outcome handed to a TalkBackRequestCallback; only RESULT_CODE_SUCCESS counts as success.
 */
public class Result<T> {
    private int code;
    private String message;
    private T data;

    public Result(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * Any code other than RESULT_CODE_SUCCESS, whether RESULT_CODE_FAILED or an unknown value,
     * reads as failure.
     */
    public boolean isSuccess() {
        return code == TalkBackRequestCallback.RESULT_CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
