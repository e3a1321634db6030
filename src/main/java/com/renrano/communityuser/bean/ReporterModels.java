/*
 * A self-nesting record: a unit holds unitList and reporterList of this same type, and each
 * reporter entry fills its name, description, reply ratio, avatar and labels. There are no
 * setters, so the tree is fixed once built.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 报料：单位（unit、unitId、unitList）与记者（reporterList 各项）共用。
 */
public class ReporterModels {
    private String unit;
    private String unitId;
    private List<ReporterModels> unitList;
    private List<ReporterModels> reporterList;
    private String clientUserId;
    private String reporterName;
    private String userDes;
    /**
     * A string, so any ratio arithmetic needs parsing first.
     */
    private String replyRatio;
    private String headImg;
    private List<String> lableList;

    public String getClientUserId() {
        return clientUserId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public List<String> getLableList() {
        return lableList;
    }

    public String getReplyRatio() {
        return replyRatio;
    }

    public List<ReporterModels> getReporterList() {
        return reporterList;
    }

    public String getReporterName() {
        return reporterName;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitId() {
        return unitId;
    }

    public List<ReporterModels> getUnitList() {
        return unitList;
    }

    public String getUserDes() {
        return userDes;
    }
}
