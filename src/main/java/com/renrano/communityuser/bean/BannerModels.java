/*
 * Holds one banner's id, image path and link target as plain strings, with getters only.
 */
package com.renrano.communityuser.bean;

/**
 * 启动页 / 弹窗广告。
 */
public class BannerModels {
    private String id;
    private String url;
    private String imgUrl;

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
