/*
 * Carries both lists of one headlines response, channels and news items, in the same item model; a
 * response may fill only one of them.
 */
package com.renrano.communityuser.bean;

import java.util.List;

/**
 * 头条：频道列表（haschannellist）与新闻列表（contentlist），键名照接口小写。
 */
public class HeadLineNewsListModels {
    private List<HeadLineNewsModels> contentlist;
    private List<HeadLineNewsModels> haschannellist;

    public List<HeadLineNewsModels> getContentlist() {
        return contentlist;
    }

    public List<HeadLineNewsModels> getHaschannellist() {
        return haschannellist;
    }
}
