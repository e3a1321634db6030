/*
 * Read-only holder of one server reply; ResponseDispatcher reads its code to choose success or
 * failure, then passes desc and data on.
 */
package com.talleno.talkback.net;

/**
 * Every intercom server reply: code ("200" when done), desc, and the data asked for.
 */
public class ApiResponse<T> {
    private String code;
    private String desc;
    private T data;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }
}
