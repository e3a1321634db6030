/*
 * A read-only profile of the current user: avatar url, name and phone, all as strings.
 */
package com.renrano.communityuser.bean;

/**
 * 当前用户信息。
 */
public class MemberInfoBean {
    private String imgUrl;
    private String username;
    private String phone;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getUsername() {
        return username;
    }
}
