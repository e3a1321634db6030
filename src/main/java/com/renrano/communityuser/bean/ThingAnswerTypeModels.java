/*
 * A read-only category record with two id and name pairs; the getters of a pair that was not
 * filled return null.
 */
package com.renrano.communityuser.bean;

/**
 * 意见分类（opinionTypeId、opinionTypeName）与有声必达分类（typeId、typeName）。
 */
public class ThingAnswerTypeModels {
    private String opinionTypeId;
    private String opinionTypeName;
    private String typeId;
    private String typeName;

    public String getOpinionTypeId() {
        return opinionTypeId;
    }

    public String getOpinionTypeName() {
        return opinionTypeName;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
