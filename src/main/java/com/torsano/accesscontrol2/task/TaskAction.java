/*
 * Runnable queued on a TaskThread, carrying an optional payload that is passed on to handleAction.
 */
package com.torsano.accesscontrol2.task;

/**
 * 封装任务信息的抽象类。
 */

public abstract class TaskAction implements Runnable {

    private Object payload;

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
