/*
 * Holds one group-buy category as an id, a display name and an icon path, all read-only strings.
 */
package com.renrano.communityuser.bean;

/**
 * 团购商品分类。
 */
public class GroupBuyTypeModels {
    private String typeId;
    private String typeName;
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
