/*
 * Generic envelope that pairs a String code and an optional desc with a payload of type T, read
 * and written through plain accessors.
 */
package com.torsano.core2.network.bean;

import java.io.Serializable;

/**
 * 所有服务端返回的JSON，都是code、部分情况下有 desc、data
 */
public class BaseResponse<T> implements Serializable {

    /**
     * Code is held as a String, so any check on it compares text, not numbers.
     */
    private String code;
    private String desc;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
