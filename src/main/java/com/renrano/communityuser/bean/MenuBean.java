/*
 * A fully mutable menu entry of id, title and image string, so it can be built field by field as
 * well as read in.
 */
package com.renrano.communityuser.bean;

/**
 * 更多页面的功能菜单项（本地 JSON）。
 */
public class MenuBean {
    private String id;
    private String title;
    private String img;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
