/*
 * A record for one public-opinion post together with a preview of one comment; statuses are
 * strings compared as text. Only commentNum, followStatus and id can change after loading, which
 * lets a screen show a new comment or a follow change in place.
 */
package com.renrano.communityuser.bean;

/**
 * 有声必答（民意）。manageStatus "1" 已处理；canAnswerStatus "1" 已关闭；
 * publishStatus "true" 为自己发布；followStatus "true"/"false"。
 */
public class ThingAnswerModels {
    private String id;
    private String memberName;
    private String memberImgUrl;
    private String createTime;
    private String content;
    private String contentType;
    private String imgUrl;
    private String videoUrl;
    private int commentNum;
    private String manageStatus;
    private String canAnswerStatus;
    private String publishStatus;
    private String followStatus;
    /**
     * The preview of a single comment comes with the post in these two fields, separate from the
     * commentNum count.
     */
    private String commentUserName;
    private String commentContent;

    public String getCanAnswerStatus() {
        return canAnswerStatus;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getCommentUserName() {
        return commentUserName;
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

    public String getFollowStatus() {
        return followStatus;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getManageStatus() {
        return manageStatus;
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

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    /**
     * Writes "true" or "false" in place, so a follow change shows without reloading the post.
     */
    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }

    public void setId(String id) {
        this.id = id;
    }
}
