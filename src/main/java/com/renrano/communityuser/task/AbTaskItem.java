/*
 * Carries one listener for the task queue; an item without a listener is skipped.
 */
package com.renrano.communityuser.task;

/**
 * 
 * 功能描述:任务执行单位
 * 
 */
public class AbTaskItem {

    /** 任务监听器:get()在后台执行,update()在主线程执行. */
    public AbTaskListener listener;

    public AbTaskItem() {
        super();
    }

}
