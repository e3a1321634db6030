/*
 * Holds one group-buy goods record shared by the list, detail, group info, order result and
 * my-orders views; each response fills only the fields its view reads. Detail data brings pickup
 * addresses, running groups and members as nested lists of the sibling models. All fields are
 * read-only through getters.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 团购商品：列表项、商品详情、拼团信息（ctInfo）、下单结果（orderNo）与“我的团购”订单行共用。
 */
public class GroupBuyGoodsModels {
    private String id;
    private String name;
    private String imgUrl;
    private String content;
    private String groupOnPrice;
    private String originalPrice;
    private String alreadyGroupNum;
    private String groupPeopleNum;
    private String endTime;
    private String createTime;
    /**
     * Named address but holds a list of pickup addresses, unlike the text address of the order
     * item model.
     */
    private List<GroupBuyAddressModels> address;
    private List<GroupBuyGoodsGroupsModels> groups;
    /**
     * Groups and members share one type: group entries use its master fields and member entries
     * its member fields.
     */
    private List<GroupBuyGoodsGroupsModels> members;
    /**
     * Order rows use the goods-prefixed fields and orderCreateTime rather than name, imgUrl and
     * createTime.
     */
    private String orderNo;
    private String goodsName;
    private String goodsPrice;
    private String goodsImgUrl;
    private String groupId;
    private String groupType;
    private String orderCreateTime;
    private String addressPhone;

    public List<GroupBuyAddressModels> getAddress() {
        return address;
    }

    public String getAddressPhone() {
        return addressPhone;
    }

    public String getAlreadyGroupNum() {
        return alreadyGroupNum;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getGoodsImgUrl() {
        return goodsImgUrl;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupOnPrice() {
        return groupOnPrice;
    }

    public String getGroupPeopleNum() {
        return groupPeopleNum;
    }

    public String getGroupType() {
        return groupType;
    }

    public List<GroupBuyGoodsGroupsModels> getGroups() {
        return groups;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<GroupBuyGoodsGroupsModels> getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
