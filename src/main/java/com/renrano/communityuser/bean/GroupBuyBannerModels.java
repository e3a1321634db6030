/*
 * Holds one group-buy banner as an id, an image path and a link target, all read-only strings.
 */
package com.renrano.communityuser.bean;

/**
 * 团购首页轮播图。
 */
public class GroupBuyBannerModels {
    private String id;
    private String imgUrl;
    private String url;

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }
}
