/*
 * One self-nesting type carries the whole response. The top object holds the list; each item holds
 * its text, time, picture list and one video object; each picture or video is again this type with
 * only cover or url filled. Every getter returns the stored reference as it is.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 我的情报；列表的键名照接口首字母大写（IntelligenceInfo）。
 * 情报项、图片（imgContent 各项的 url）与视频（videoContent 的 cover、url）共用。
 */
public class IntelligenceInfoModels {
    private List<IntelligenceInfoModels> IntelligenceInfo;
    private String wordContent;
    private String publishTime;
    private List<IntelligenceInfoModels> imgContent;
    /**
     * A single object rather than a list, so an item has at most one video.
     */
    private IntelligenceInfoModels videoContent;
    private String cover;
    private String url;

    public List<IntelligenceInfoModels> getIntelligenceInfo() {
        return IntelligenceInfo;
    }

    public String getWordContent() {
        return wordContent;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public List<IntelligenceInfoModels> getImgContent() {
        return imgContent;
    }

    public IntelligenceInfoModels getVideoContent() {
        return videoContent;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}
