/*
 * Holds one care-market item or one amount entry as strings, with getters for every field and
 * setters only for money and title.
 */
package com.renrano.communityuser.bean;

/**
 * 关爱集市列表项和详情（content 为详情的 HTML）；金额选择页也用它装每个金额（money）。
 */
public class CaremarketModels {
    private String id;
    private String title;
    private String imgUrl;
    private String endTime;
    private String actStatus;
    /**
     * Kept as text, so a caller turning it into a number must parse it.
     */
    private String money;
    private String content;

    public String getActStatus() {
        return actStatus;
    }

    public String getContent() {
        return content;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMoney() {
        return money;
    }

    public String getTitle() {
        return title;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
