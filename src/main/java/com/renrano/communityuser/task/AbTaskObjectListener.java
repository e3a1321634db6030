package com.renrano.communityuser.task;

/**
 * 
 * 功能描述:任务队数据监听器
 * 
 */
public abstract class AbTaskObjectListener extends AbTaskListener {

    /**
     * 更新UI显示.
     *
     * @param obj the object
     */
    public abstract <T> void update(T obj);

}
