package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 我的情报；列表的键名照接口首字母大写（IntelligenceInfo）。
 */
public class IntelligenceInfoModels {
    private List<IntelligenceInfoModels> IntelligenceInfo;

    public List<IntelligenceInfoModels> getIntelligenceInfo() {
        return IntelligenceInfo;
    }
}
