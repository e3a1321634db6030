/*
 * Pairs the two home-page lists; both getters return the stored lists as they are, and a list that
 * was never set comes back null.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 首页数据（/homepage）：滚动公告与社区活动。
 */
public class HomeModels {
    private List<AnnouncementModels> announcement;
    private List<ActivityModels> activity;

    public List<ActivityModels> getActivity() {
        return activity;
    }

    public List<AnnouncementModels> getAnnouncement() {
        return announcement;
    }
}
