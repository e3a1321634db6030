/*
 * A record shared by flea-market categories, listings and listing comments, each filling only its
 * own fields. Status flags are compared as the text "true". Setters exist only for what can change
 * after loading: collection state, comment count and member name.
 */
package com.renrano.communityuser.bean;

/**
 * 跳蚤市场：分类、资源、资源评论共用。
 * publishStatus "true" 为自己发布；collectionStatus "true" 已收藏。
 */
public class ResourcetradeBean {
    private String resourceTradeId;
    private String resourceTradeName;
    private String resourceTradeTypeId;
    private String resourceTradeTypeName;
    private String memberName;
    private String memberImgUrl;
    private String createTime;
    /**
     * An int that defaults to 0. For example, after one new comment, setCommentNum(getCommentNum()
     * + 1) turns 4 into 5.
     */
    private int commentNum;
    private String content;
    private String contentType;
    private String imgUrl;
    private String videoUrl;
    private String publishStatus;
    private String collectionStatus;

    public String getCollectionStatus() {
        return collectionStatus;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCreateTime() {
        return createTime;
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

    public String getPublishStatus() {
        return publishStatus;
    }

    public String getResourceTradeId() {
        return resourceTradeId;
    }

    public String getResourceTradeName() {
        return resourceTradeName;
    }

    public String getResourceTradeTypeId() {
        return resourceTradeTypeId;
    }

    public String getResourceTradeTypeName() {
        return resourceTradeTypeName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Writes "true" or another string in place, so a changed favourite state shows without
     * reloading the item.
     */
    public void setCollectionStatus(String collectionStatus) {
        this.collectionStatus = collectionStatus;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
