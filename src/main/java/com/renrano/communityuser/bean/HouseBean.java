/*
 * A flat record shared by house pickers, the user's houses, house members and enrolled faces; each
 * use fills only its own fields and leaves the rest null. Status values are strings, so code must
 * compare them as text such as "1" rather than as numbers. oftenStatus is the only field that can
 * change after the object is made.
 */
package com.renrano.communityuser.bean;

/**
 * 房屋：楼栋 / 单元 / 房间 / 关系的选择项、我的房屋、房屋成员与已录人脸共用。
 * checkStatus "0" 审核中，"1" 已通过；oftenStatus "1" 为常用房屋。
 */
public class HouseBean {
    private String bindId;
    private String houseId;
    private String houseName;
    private String propertyName;
    private String communityId;
    /**
     * Kept as a string; a value other than "0" or "1" passes through the getter unchanged, since
     * nothing here maps it.
     */
    private String checkStatus;
    private String imgUrl;
    private String oftenStatus;
    private String floorId;
    private String floorName;
    private String unitId;
    private String unitName;
    private String relationshipId;
    private String relationshipName;
    private String fullName;
    private String faceImg;
    private String memberName;
    private String memberPhone;
    private String memberImgUrl;
    private String shipName;

    public String getBindId() {
        return bindId;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getFaceImg() {
        return faceImg;
    }

    public String getFloorId() {
        return floorId;
    }

    public String getFloorName() {
        return floorName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getHouseId() {
        return houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMemberImgUrl() {
        return memberImgUrl;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public String getOftenStatus() {
        return oftenStatus;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getRelationshipId() {
        return relationshipId;
    }

    public String getRelationshipName() {
        return relationshipName;
    }

    public String getShipName() {
        return shipName;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    /**
     * Lets a caller change the common-house flag on an object already in a list, for example from
     * "0" to "1", without rebuilding it.
     */
    public void setOftenStatus(String oftenStatus) {
        this.oftenStatus = oftenStatus;
    }
}
