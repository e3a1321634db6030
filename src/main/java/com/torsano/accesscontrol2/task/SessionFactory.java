/*
 * Chooses the concrete session class for each step from the request's mode and channel.
 * ConnectTask and ScanTask call it whenever their held session is of the wrong kind.
 */
package com.torsano.accesscontrol2.task;

import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.model.BleRequest;
import com.torsano.accesscontrol2.connect.transport.BleConnector;
import com.torsano.accesscontrol2.connect.transport.WifiConnector;
import com.torsano.accesscontrol2.ble.BleLegacyOpenDoor;
import com.torsano.accesscontrol2.ble.BleOpenDoor;
import com.torsano.accesscontrol2.ble.UdpHandshake;
import com.torsano.accesscontrol2.scan.ProximityBleScanner;
import com.torsano.accesscontrol2.scan.ProximityScan;
import com.torsano.accesscontrol2.scan.WifiRetryTask;
import com.torsano.accesscontrol2.scan.WifiScanTask;

/**
 * 会话工厂类。创建对象概括为会话类对象。会话对象之间相互串联方才有价值。
 */

public class SessionFactory {

    /**
     * Mode 1 gets WifiConnector with lookRssi; every other mode gets BleConnector.
     */
    public static ConnectSession createConnectSession(AccessRequest request, Object payload, TaskHost host, boolean lookRssi) {
        if (request.getMode() == 1) {
            return new WifiConnector(request, lookRssi);
        } else {
            return new BleConnector(request);
        }
    }

    public static ScanSession createScanSession(AccessRequest request, Object payload, TaskHost host) {
        if (request.getMode() == 1) {
            return new WifiScanTask(request);
        } else {
            return new ProximityBleScanner(request);
        }
    }

    /**
     * Tests for mode 2 rather than 1, so any mode other than 2 gets WifiRetryTask.
     */
    public static ScanSession createOpenSession(AccessRequest request, Object payload, boolean lookRssi, TaskHost host) {
        if (request.getMode() == 2) {
            return new ProximityScan(request, lookRssi);
        } else {
            return new WifiRetryTask(request, lookRssi);
        }
    }

    public static ExchangeSession createExchangeSession(AccessRequest request, Object payload, TaskHost host) {

        // Returns null for any channel other than 1.
        if (request.getChannel() != 1) {
            return null;
        }

        ExchangeSession session;
        if (request.getMode() == 1) {
            session = new UdpHandshake((BleRequest) request);
        } else {
            // Non-WiFi requests must be a BleRequest, and the host's recorder must hold a peer; a
            // peer with a command code selects the legacy open session.
            if (host.getConfig().getPeer().getCommandCode() != null) {
                session = new BleLegacyOpenDoor((BleRequest) request);
            } else {
                session = new BleOpenDoor((BleRequest) request);
            }
        }
        return session;
    }
}
