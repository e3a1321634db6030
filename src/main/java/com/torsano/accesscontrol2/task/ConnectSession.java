/*
 * Session ConnectTask starts for the connect step, after scanning.
 */
package com.torsano.accesscontrol2.task;

public interface ConnectSession extends TaskSession {

    void start();
}
