/*
 * A record shared by yellow-page categories and merchants, each filling only its own fields, with
 * no setters. Coordinates and distance stay strings: for example, "31.2" becomes 31.2 only after
 * Double.parseDouble, which throws on null or non-numeric text.
 */
package com.renrano.communityuser.bean;

/**
 * 服务黄页：分类（typeId、typeName）与商家共用。
 * distance、latitude、longitude 为字符串（经 Intent 传递后 parseDouble）。
 */
public class YellowPageModels {
    private String typeId;
    private String typeName;
    private String id;
    private String name;
    private String imgUrl;
    private String address;
    private String phone;
    private String price;
    private String distance;
    private String latitude;
    private String longitude;

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
