/*
 * A mutable record shared by interest-circle posts, their comments and circle introductions; each
 * use fills its own fields and leaves the rest null. The setters cover what can change after
 * loading: like state and like count, comment count, id and member id. All codes are plain strings
 * and must be compared as text.
 */
package com.renrano.communityuser.bean;

/**
 * 兴趣圈：动态、动态评论与圈子介绍（typeView）共用。
 * dynamicFrom "0" 为居民发布；contentType "0" 图片，"1" 视频，"2" 文字；imgUrl 为逗号分隔的缩略图地址。
 */
public class InterestolBean {
    private String id;
    private String groupId;
    private String alreadyAddGroup;
    private String introduction;
    private String imgUrl;
    private String createTime;
    private String content;
    /**
     * Unlike zanNum, this count is an int, so it defaults to 0 and can be raised with
     * setCommentNum(getCommentNum() + 1).
     */
    private int commentNum;
    /**
     * String：直接 setText，点赞时 parseInt 后加减。
     */
    private String zanNum;
    private String alreadyZan;
    private String dynamicFrom;
    private String memberId;
    private String memberName;
    private String memberImgUrl;
    private String communityName;
    private String contentType;
    private String videoUrl;

    public String getAlreadyAddGroup() {
        return alreadyAddGroup;
    }

    public String getAlreadyZan() {
        return alreadyZan;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getCommunityName() {
        return communityName;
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

    public String getDynamicFrom() {
        return dynamicFrom;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberImgUrl() {
        return memberImgUrl;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getZanNum() {
        return zanNum;
    }

    public void setAlreadyZan(String alreadyZan) {
        this.alreadyZan = alreadyZan;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * Stores the count as text. For example, "3" parses to 3, one is added, and "4" is written
     * back. A null or non-numeric value would make Integer.parseInt throw.
     */
    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }
}
