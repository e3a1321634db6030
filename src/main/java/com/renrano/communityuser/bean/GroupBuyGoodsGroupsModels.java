/*
 * Holds either a running group, through the master and missing-count fields, or one member,
 * through the member fields; the other set stays unfilled.
 */
package com.renrano.communityuser.bean;

/**
 * 团购商品下正在拼的团（groups），或一个团里的成员（members）。
 * memberType "0" 为团长。
 */
public class GroupBuyGoodsGroupsModels {
    private String id;
    private String masterMemberName;
    private String masterMemberImgUrl;
    /**
     * A string count; parse it before doing arithmetic.
     */
    private String missMemberNum;
    private String createTime;
    private String memberName;
    private String memberImgUrl;
    private String memberType;

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getMasterMemberImgUrl() {
        return masterMemberImgUrl;
    }

    public String getMasterMemberName() {
        return masterMemberName;
    }

    public String getMemberImgUrl() {
        return memberImgUrl;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getMissMemberNum() {
        return missMemberNum;
    }

    /**
     * Member name and image are the only settable fields; everything else is read-only.
     */
    public void setMemberImgUrl(String memberImgUrl) {
        this.memberImgUrl = memberImgUrl;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
