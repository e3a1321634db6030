/*
 * Called by stopTask once per task, before onFinish.
 */
package com.torsano.accesscontrol2.task;

public interface SessionFinishListener {

    void onFinished();
}
