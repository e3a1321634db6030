/*
 * Groups the community activity home data: an activity list and a vote list, both of
 * ActivityModels, plus one star activity, with getters only.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 社区活动首页：活动列表、投票列表与明星活动。
 */
public class CommunityActivityBean {
    private List<ActivityModels> activityModels;
    private List<ActivityModels> voteModels;
    private StarActivityBean starActivity;

    public List<ActivityModels> getActivityModels() {
        return activityModels;
    }

    public StarActivityBean getStarActivity() {
        return starActivity;
    }

    public List<ActivityModels> getVoteModels() {
        return voteModels;
    }
}
