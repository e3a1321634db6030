/*
 * A read-only interest category holding its id, its name and the group id it maps to, all strings
 * fixed when the object is built.
 */
package com.renrano.communityuser.bean;

/**
 * 兴趣圈分类。
 */
public class InterestolTypeModels {
    private String interestTypeId;
    private String interestTypeName;
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public String getInterestTypeId() {
        return interestTypeId;
    }

    public String getInterestTypeName() {
        return interestTypeName;
    }
}
