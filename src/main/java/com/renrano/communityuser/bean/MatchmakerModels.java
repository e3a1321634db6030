/*
 * A mostly read-only record covering matchmakers and the single people they list; each use fills
 * only the fields it needs. Numbers such as age, height and the counts are strings, so any
 * arithmetic has to parse them first. setId is the only way to change a field after the object
 * exists.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 红娘（个人 / 机构）与单身资源共用。type "0" 个人红娘；education "0"-"4"。
 * 单身资源详情的 womenId 为其所属红娘的 id。
 */
public class MatchmakerModels {
    private String id;
    private String name;
    private String imgUrl;
    private String type;
    private String workYear;
    private String communityName;
    private String serviceScope;
    private String handInHandNum;
    private String resourceNum;
    /**
     * The only list field here. Its getter returns the stored list itself, so a caller's edits
     * change this object.
     */
    private List<String> resourceImgUrls;
    private String phone;
    private String region;
    private String age;
    private String zodiac;
    private String constellation;
    private String height;
    /**
     * A text code, so comparisons must use strings such as "2" rather than numbers.
     */
    private String education;
    private String label;
    private String emotionStatus;
    private String womenId;

    public String getAge() {
        return age;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getEducation() {
        return education;
    }

    public String getEmotionStatus() {
        return emotionStatus;
    }

    public String getHandInHandNum() {
        return handInHandNum;
    }

    public String getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRegion() {
        return region;
    }

    public List<String> getResourceImgUrls() {
        return resourceImgUrls;
    }

    public String getResourceNum() {
        return resourceNum;
    }

    public String getServiceScope() {
        return serviceScope;
    }

    public String getType() {
        return type;
    }

    public String getWomenId() {
        return womenId;
    }

    public String getWorkYear() {
        return workYear;
    }

    public String getZodiac() {
        return zodiac;
    }

    /**
     * Replaces the id after the object exists; no other field can be changed.
     */
    public void setId(String id) {
        this.id = id;
    }
}
