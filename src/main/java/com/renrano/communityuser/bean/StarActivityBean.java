/*
 * A read-only carousel entry: the activity's id and the image url to show.
 */
package com.renrano.communityuser.bean;

/**
 * 明星活动（社区活动首页轮播）。
 */
public class StarActivityBean {
    private String id;
    private String imgUrl;

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
