/*
 * Groups the group-buy home data: a banner list and a category list, each read through a getter.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 团购首页：轮播图与分类。
 */
public class GroupBuyModels {
    private List<GroupBuyBannerModels> banners;
    private List<GroupBuyTypeModels> types;

    public List<GroupBuyBannerModels> getBanners() {
        return banners;
    }

    public List<GroupBuyTypeModels> getTypes() {
        return types;
    }
}
