/*
 * A read-only survey record shared by list rows and the detail view. It has no setters, so every
 * field keeps the value it was built with.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 物业调查（互动）；列表行与投票列表相同：title、imgUrl、stopTime、activityStatus。
 * 详情另有 content、alreadyVoteNum、enrollmentStatus（"true" 已提交）、checkStatus（"0" 单选）、
 * candidates 与所属物业 propertyId。
 */
public class PropertySurveryModels {
    private String id;
    private String title;
    private String imgUrl;
    private String stopTime;
    private String activityStatus;
    private String content;
    private String alreadyVoteNum;
    /**
     * Compared as text, so only the exact string "true" counts; null, as on a row without detail
     * fields, does not.
     */
    private String enrollmentStatus;
    private String checkStatus;
    /**
     * Only the detail carries candidates, so on a list row this getter can return null.
     */
    private List<VoteCandidatesModels> candidates;
    private String propertyId;

    public String getActivityStatus() {
        return activityStatus;
    }

    public String getAlreadyVoteNum() {
        return alreadyVoteNum;
    }

    public List<VoteCandidatesModels> getCandidates() {
        return candidates;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public String getContent() {
        return content;
    }

    public String getEnrollmentStatus() {
        return enrollmentStatus;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getTitle() {
        return title;
    }
}
