/*
 * Holds one region, community or property record. Which fields are filled depends on the query;
 * the others have no initializer and stay null unless set.
 */
package com.renrano.communityuser.bean;

/**
 * 省 / 市 / 区 / 社区 / 小区：地区列表项（id、name）、小区列表项（propertyId、propertyName）
 * 与社区、小区搜索结果共用。
 */
public class CityModels {
    private String id;
    private String name;
    /**
     * Property rows use this pair instead of id and name, so getName on such a row returns null
     * unless name was also set.
     */
    private String propertyId;
    private String propertyName;
    private String communityId;
    private String communityName;
    private String provinceName;
    private String cityName;
    private String countyName;

    public String getCityName() {
        return cityName;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
