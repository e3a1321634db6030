/*
 * A read-only announcement detail with id, title, creation time and content, all strings kept as
 * received.
 */
package com.renrano.communityuser.bean;

/**
 * 首页公告详情（/homepage/anno）。
 */
public class NewsModels {
    private String id;
    private String title;
    private String createTime;
    private String content;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
