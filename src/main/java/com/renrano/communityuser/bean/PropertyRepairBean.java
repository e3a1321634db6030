/*
 * A record shared by repair orders, their replies and the houses that can be reported for repair;
 * each use fills only its own fields. createTime is the only field that can change after the
 * object exists.
 */
package com.renrano.communityuser.bean;

/**
 * 物业报修：报修单、回复（replyUserType "0" 为自己）与可报修的房屋共用。
 */
public class PropertyRepairBean {
    private String propertyRepairId;
    private String propertyId;
    private String propertyName;
    private String houseName;
    private String imgUrl;
    private String content;
    private String contentType;
    private String createTime;
    private String doneTime;
    private String videoUrl;
    private String replyUserType;

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDoneTime() {
        return doneTime;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyRepairId() {
        return propertyRepairId;
    }

    public String getReplyUserType() {
        return replyUserType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * The only setter, so a caller can replace the displayed time in place while every other field
     * stays as built.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
