package com.renrano.communityuser.task;

import java.util.List;

/**
 * 
 * 功能描述:任务队列数据监听器
 * 
 */
public abstract class AbTaskListListener extends AbTaskListener {

    /**
     * 更新UI显示.
     *
     * @param obj the object
     */
    public abstract void update(List<?> obj);

}
