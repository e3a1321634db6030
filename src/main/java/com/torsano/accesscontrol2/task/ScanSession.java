/*
 * Session started for scanning by both ConnectTask and ScanTask.
 */
package com.torsano.accesscontrol2.task;

public interface ScanSession extends TaskSession {

    void start();
}
