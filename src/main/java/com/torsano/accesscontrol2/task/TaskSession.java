/*
 * Session lifecycle: attach to host, poll isReady, execute once ready, release.
 */
package com.torsano.accesscontrol2.task;

public interface TaskSession {

    void attach(TaskHost taskThread);

    boolean isReady();

    /**
     * 释放会话类所持有的资源。
     */
    void release();

    /**
     * 会话就绪后调用。
     */
    void execute();
}
