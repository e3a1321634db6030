/*
 * Session ConnectTask starts for action 4, the exchange after connecting.
 */
package com.torsano.accesscontrol2.task;

public interface ExchangeSession extends TaskSession {

    void start();
}
