/*
 * A mutable picture or video entry built so a list of them can be passed between screens in
 * serialized form.
 */
package com.renrano.communityuser.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 图片/视频选择项：path 为本地文件路径或网络地址，flag 为是否显示删除按钮，
 * shipin 为视频首帧，time 为视频时长。列表以 Serializable 经 Intent 的 "pic" 传给 ImgDetailActivity。
 */
public class ImgBean implements Serializable {

    private String path;
    /**
     * Has a getter but no setter, so nothing in this class writes it.
     */
    private String src;
    /**
     * Defaults to false, so the entry starts without its delete button until setFlag(true) is
     * called.
     */
    private boolean flag;
    /**
     * Bitmap is not Serializable, so the frame is left out when the list is passed on.
     */
    private transient Bitmap shipin;
    private String time;

    public String getPath() {
        return path;
    }

    /**
     * Returns null on a copy that came through serialization, because the field is transient.
     */
    public Bitmap getShipin() {
        return shipin;
    }

    public String getSrc() {
        return src;
    }

    public String getTime() {
        return time;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setShipin(Bitmap shipin) {
        this.shipin = shipin;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
