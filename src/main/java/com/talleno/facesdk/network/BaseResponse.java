/*
 * Plain holder filled by read: a status code, a body that can be null, and a status message.
 */
package com.talleno.facesdk.network;

/**
 * What a face host request came back with: the HTTP status code, the body text and the status
 * message.
 */
public class BaseResponse {
    public int code;

    public String content;

    public String desc;
}
