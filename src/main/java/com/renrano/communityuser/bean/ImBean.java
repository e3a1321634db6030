/*
 * Holds a group's id, name and image, plus two values tracked on the device; only targetId and num
 * have setters, so they are the only parts that change after the object exists.
 */
package com.renrano.communityuser.bean;

/**
 * 兴趣圈群组；targetId 与 num（未读数）在本地设置。
 */
public class ImBean {
    private String groupId;
    private String groupName;
    private String groupImgUrl;
    private String targetId;
    /**
     * An int, so the count reads 0 until setNum runs.
     */
    private int num;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupImgUrl() {
        return groupImgUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getNum() {
        return num;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
