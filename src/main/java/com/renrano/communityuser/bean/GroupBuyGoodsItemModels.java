/*
 * Holds one group-buy order's details as strings: goods name, prices, group counts, contact phone,
 * order number, payment and status codes, image path and creation time. Every field has a getter
 * and none has a setter.
 */
package com.renrano.communityuser.bean;

/**
 * 团购订单详情；address 这里是地址文字。
 * payType "0" 微信支付；orderStatus "1"/"2"/"3"。
 */
public class GroupBuyGoodsItemModels {
    private String id;
    private String goodsName;
    private String address;
    /**
     * Both prices are text; format or parse them at the caller.
     */
    private String groupOnPrice;
    private String originalPrice;
    /**
     * The already-joined and group-size counts are strings, so a progress figure such as "3" of
     * "5" needs parsing first.
     */
    private String alreadyGroupNum;
    private String groupPeopleNum;
    private String phone;
    private String orderNo;
    private String payType;
    private String createTime;
    private String imgUrl;
    private String orderStatus;

    public String getAddress() {
        return address;
    }

    public String getAlreadyGroupNum() {
        return alreadyGroupNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGroupOnPrice() {
        return groupOnPrice;
    }

    public String getGroupPeopleNum() {
        return groupPeopleNum;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPayType() {
        return payType;
    }

    public String getPhone() {
        return phone;
    }
}
