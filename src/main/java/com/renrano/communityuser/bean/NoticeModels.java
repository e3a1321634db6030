/*
 * A notice record whose read flag and title can change after loading; the other fields stay as
 * built.
 */
package com.renrano.communityuser.bean;

/**
 * 通知：readStatus "0" 未读。
 */
public class NoticeModels {
    private String id;
    private String title;
    private String createTime;
    private String content;
    private String readStatus;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Lets a caller mark a single notice as read in place, by writing a value other than "0",
     * without reloading the list.
     */
    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
