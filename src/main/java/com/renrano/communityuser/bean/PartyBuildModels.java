/*
 * One mutable record covers party-building articles, categories, public opinions with their
 * replies, and democratic votes; each use fills its own fields and leaves the others null. Setters
 * exist for id, title, image, video, content type, time and comment count, so an article entry can
 * also be put together in code. Status and type codes are strings and must be compared as text.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 党建：文章、分类（typeId、typeName）、民声及其回复、民主投票共用。
 * contentType "0" 图片，"1" 视频，"2" 文字；replyType "0" 为自己的回复。
 */
public class PartyBuildModels {
    private String id;
    private String title;
    private String imgUrl;
    private String videoUrl;
    private String author;
    private String createTime;
    private String content;
    private String contentType;
    /**
     * An int, so it defaults to 0 and can be raised with setCommentNum after a new comment.
     */
    private int commentNum;
    private String typeId;
    private String typeName;
    private String replyType;
    private String stopTime;
    private String activityStatus;
    /**
     * Kept as text, so it must be parsed before it can be used as a number.
     */
    private String alreadyVoteNum;
    private String enrollmentStatus;
    private String checkStatus;
    /**
     * Only the vote form fills this list. The getter returns the list itself, so ticking a
     * candidate changes the objects held here.
     */
    private List<VoteCandidatesModels> candidates;
    private String card;

    public String getActivityStatus() {
        return activityStatus;
    }

    public String getAlreadyVoteNum() {
        return alreadyVoteNum;
    }

    public String getAuthor() {
        return author;
    }

    public List<VoteCandidatesModels> getCandidates() {
        return candidates;
    }

    public String getCard() {
        return card;
    }

    public String getCheckStatus() {
        return checkStatus;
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

    public String getEnrollmentStatus() {
        return enrollmentStatus;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getReplyType() {
        return replyType;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
