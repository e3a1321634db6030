/*
 * Holds one door's name and its code as read-only strings.
 */
package com.renrano.communityuser.bean;

/**
 * 一个门的访客密码。
 */
public class HardwareAccessPwdModels {
    private String doorName;
    private String pwd;

    public String getDoorName() {
        return doorName;
    }

    public String getPwd() {
        return pwd;
    }
}
