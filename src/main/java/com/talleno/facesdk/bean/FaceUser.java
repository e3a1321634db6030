/*
 * Holds the login fields that partnerLogin copies from the response data.
 */
package com.talleno.facesdk.bean;

public class FaceUser {
    public String did;

    public String name;

    public String nickName;

    public String sex;

    public String userId;

    public String xid;
}
