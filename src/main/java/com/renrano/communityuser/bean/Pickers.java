/*
 * An immutable picker entry: the constructor is the only place either value is set, so changing a
 * label or id needs a new Pickers.
 */
package com.renrano.communityuser.bean;

/**
 * 滚动选择器（PickerScrollView）的一项：显示的文字与其对应的 id。
 */
public class Pickers {
    private String showConetnt;
    private String showId;

    public Pickers(String showConetnt, String showId) {
        this.showConetnt = showConetnt;
        this.showId = showId;
    }

    public String getShowConetnt() {
        return showConetnt;
    }

    public String getShowId() {
        return showId;
    }
}
