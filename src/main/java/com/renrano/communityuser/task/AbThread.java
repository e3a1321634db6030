/*
 * Runs a task item's get() on a new thread, then passes the item through one static Handler, whose
 * handleMessage() calls update() on the looper of the thread that first loaded this class.
 */
package com.renrano.communityuser.task;

import android.os.Handler;
import android.os.Message;

/**
 * 功能描述:自定义线程,执行任务.
 */
public class AbThread extends Thread {
    
    @SuppressWarnings("unused")
    private static final boolean D = true;
    
    private static String TAG = "AbHttpThread";

    // 线程绑定的Task
    public AbTaskItem item = null;

    /**
     * 启动并执行任务.
     *
     * @param item the item
     */
    public void execute(AbTaskItem item) {
        // The item must be set before start(), since run() reads it; a second execute() on one
        // instance throws, as a thread starts only once.
        this.item = item;
        this.start();
    }

    /**
     * Instantiates a new ab thread.
     */
    public AbThread() {

    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public void run() {
        if (item == null || item.listener == null) {
            return;
        }
        item.listener.get();
        Message msg = handler.obtainMessage();
        msg.obj = item;
        handler.sendMessage(msg);
    }

    /**
     * 执行完成后,更新UI.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            AbTaskItem item = (AbTaskItem) msg.obj;
            item.listener.update();
        }
    };
}
