/*
 * Holds one pickup address as an id and a display name, both strings with getters only.
 */
package com.renrano.communityuser.bean;

/**
 * 团购商品的自提地址。
 */
public class GroupBuyAddressModels {
    private String addressId;
    private String addressName;

    public String getAddressId() {
        return addressId;
    }

    public String getAddressName() {
        return addressName;
    }
}
