package com.renrano.communityuser.task;

/**
 * 
 * 功能描述:任务监听器
 * 
 */
public class AbTaskListener {

	/**
	 * 获取后台数据.
	 */
    public void get() {
        
    }

    /**
     * 更新UI显示.
     */
    public void update() {
        
    }

}
