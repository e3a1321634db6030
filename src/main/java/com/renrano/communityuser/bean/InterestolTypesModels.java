/*
 * Wraps two lists of InterestolTypeModels, the joined categories and all categories; both are
 * returned as stored and are null if absent.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 兴趣圈分类：我加入的与全部的。
 */
public class InterestolTypesModels {
    private List<InterestolTypeModels> myInterestType;
    private List<InterestolTypeModels> allInterestType;

    public List<InterestolTypeModels> getAllInterestType() {
        return allInterestType;
    }

    public List<InterestolTypeModels> getMyInterestType() {
        return myInterestType;
    }
}
