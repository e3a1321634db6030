/*
 * A record for an article or video item. Only commentNum and id can change after the object
 * exists; the rest keep their built values.
 */
package com.renrano.communityuser.bean;

/**
 * 有声必达：文章与视频。
 */
public class ThingArriveModels {
    private String id;
    private String title;
    private String author;
    private String createTime;
    /**
     * An int, so it starts at 0; setCommentNum lets a caller raise it, for example from 2 to 3,
     * after posting a comment.
     */
    private int commentNum;
    private String contentType;
    private String videoUrl;
    private String content;
    private String imgUrl;
    private String card;

    public String getAuthor() {
        return author;
    }

    public String getCard() {
        return card;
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

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setId(String id) {
        this.id = id;
    }
}
