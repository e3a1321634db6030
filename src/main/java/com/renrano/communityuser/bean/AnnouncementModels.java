/*
 * Holds one announcement's id, title and type code as strings, read through getters only.
 */
package com.renrano.communityuser.bean;

/**
 * 首页公告：announcementType "0" 平台公告，"1" 社区公告。
 */
public class AnnouncementModels {
    private String announcementId;
    private String announcementTitle;
    /**
     * A raw string code; nothing here limits it to the two known values.
     */
    private String announcementType;

    public String getAnnouncementId() {
        return announcementId;
    }

    public String getAnnouncementTitle() {
        return announcementTitle;
    }

    public String getAnnouncementType() {
        return announcementType;
    }
}
