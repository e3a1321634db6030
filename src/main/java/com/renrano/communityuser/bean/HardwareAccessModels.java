/*
 * Pairs one property's name with the list of per-door visitor codes shown under it; both are read
 * through getters.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 门禁访客密码：一个小区及其各门的密码。
 */
public class HardwareAccessModels {
    private String propertyName;
    private List<HardwareAccessPwdModels> pwdList;

    public String getPropertyName() {
        return propertyName;
    }

    public List<HardwareAccessPwdModels> getPwdList() {
        return pwdList;
    }
}
