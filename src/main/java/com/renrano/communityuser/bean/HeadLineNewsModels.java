/*
 * A read-only record of strings covering headline channels, news items and gallery pictures. Each
 * use fills only the fields its data supplied and leaves the others null. There are no setters, so
 * every value is fixed once the object is built. Each getter returns its field as stored, with no
 * parsing or default.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 头条频道、新闻、图集图片共用；键名照接口原样（conent*、video_url、news_id、order_num）。
 */
public class HeadLineNewsModels {
    private String channelid;
    private String channelname;
    private String id;
    private String conentid;
    private String conenttitle;
    private String conenttype;
    private String conentimg1;
    private String conentimg2;
    private String conentimg3;
    private String timestr;
    private String source;
    private String video_url;
    private String title;
    private String news_id;
    private String news_img;
    /**
     * Nests this same type, so each gallery picture is another HeadLineNewsModels in its parent's
     * list. The getter returns this list itself, so a caller's edits change this object.
     */
    private List<HeadLineNewsModels> imglist;
    private String url;
    private String order_num;
    private String content;
    private String userImg;
    private String userName;
    private String publishtime;
    private String videourl;
    private String headimg;

    public String getChannelid() {
        return channelid;
    }

    public String getChannelname() {
        return channelname;
    }

    public String getConentid() {
        return conentid;
    }

    public String getConentimg1() {
        return conentimg1;
    }

    public String getConentimg2() {
        return conentimg2;
    }

    public String getConentimg3() {
        return conentimg3;
    }

    public String getConenttitle() {
        return conenttitle;
    }

    public String getConenttype() {
        return conenttype;
    }

    public String getContent() {
        return content;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getId() {
        return id;
    }

    public List<HeadLineNewsModels> getImglist() {
        return imglist;
    }

    public String getNews_id() {
        return news_id;
    }

    public String getNews_img() {
        return news_img;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public String getSource() {
        return source;
    }

    public String getTimestr() {
        return timestr;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getVideourl() {
        return videourl;
    }
}
