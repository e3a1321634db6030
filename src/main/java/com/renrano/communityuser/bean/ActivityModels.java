/*
 * Holds one community activity or vote as received: text, image path, times, counts and status
 * codes, all kept as strings for callers to parse. A vote also carries its candidates list. Only
 * id has a setter, the one field a caller can change after creation.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 社区活动 / 投票：列表项、活动详情（actView）与投票详情（voteView）共用。
 * id 为 "-1" 的项是列表里的占位行。
 */
public class ActivityModels {
    private String id;
    private String title;
    private String imgUrl;
    private String card;
    private String address;
    private String content;
    private String endTime;
    private String stopTime;
    /**
     * "yyyy-MM-dd ..."：调用方取第 5-7 位为月、第 8-10 位为日。
     */
    private String activityTime;
    /**
     * The limit and counts are strings, so a caller doing arithmetic must parse them and handle
     * empty or non-numeric values.
     */
    private String numberLimit;
    private String freeStatus;
    private String money;
    private String activityStatus;
    private String enrollmentStatus;
    private String enrollmentNum;
    private String alreadyVoteNum;
    /**
     * "0" 单选，"1" 多选（调用方 parseInt）。
     */
    private String checkStatus;
    /**
     * It has no initializer here, so it stays null unless the data sets it; check before
     * iterating.
     */
    private List<VoteCandidatesModels> candidates;

    public String getActivityStatus() {
        return activityStatus;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public String getAddress() {
        return address;
    }

    public String getAlreadyVoteNum() {
        return alreadyVoteNum;
    }

    public List<VoteCandidatesModels> getCandidates() {
        return candidates;
    }

    public String getCard() {
        return card;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public String getContent() {
        return content;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEnrollmentNum() {
        return enrollmentNum;
    }

    public String getEnrollmentStatus() {
        return enrollmentStatus;
    }

    public String getFreeStatus() {
        return freeStatus;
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

    public String getNumberLimit() {
        return numberLimit;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The only setter; every other field is read-only from outside.
     */
    public void setId(String id) {
        this.id = id;
    }
}
