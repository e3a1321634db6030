/*
 * A read-only comment record except for memberId, which a caller can set.
 */
package com.renrano.communityuser.bean;

/**
 * 民意评论；memberId 为 "-1" 的项是占位行。
 */
public class ThingCommentModels {
    private String memberId;
    private String memberName;
    private String memberImgUrl;
    private String content;
    private String createTime;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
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

    /**
     * The only setter, so a row built in code can carry the marker value and be told apart from
     * real comments.
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
