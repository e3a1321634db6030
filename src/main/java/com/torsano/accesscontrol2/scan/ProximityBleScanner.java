/*
 * Scans for the request's device UUIDs with a 10-second timeout and turns sightings into records
 * for the host. onDeviceFound asks the host's matcher for a DeviceEntry; only matched devices are
 * added to the ScanRecorder. The first match after each start schedules one restart: 300 ms later
 * the scan stops and action 1 is posted. Every scan failure posts action 2, and only CODE_ERROR
 * also notifies BLE_ERROR.
 */
package com.torsano.accesscontrol2.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;

import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.lock.model.DeviceEntry;

/**
 * 用于蓝牙扫描，发现匹配设备后记录结果并延时重新发起扫描
 */
@TargetApi(18)
public class ProximityBleScanner extends BleScanner {
    private boolean scanning = false;
    private AccessRequest config;

    public ProximityBleScanner(AccessRequest config) {
        super(config.getDevices(), 10 * 1000);
        this.config = config;
    }

    private void scheduleRestart() {
        // The scanning flag lets only the first match per start schedule a restart. Later matches
        // are still recorded.
        if (scanning) {
            return;
        }
        scanning = true;
        getHost().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan2();
                getHost().log("found device restart ");
                getHost().postAction(1);
            }
        }, 300);
    }

    @Override
    public void onScanStateChanged(byte errorCode) {
        // Disabled and timeout both end with action 2 and no notice. Unknown codes are ignored.
        switch (errorCode) {
            case CODE_DISABLED:
            case CODE_TIMEOUT:
                getHost().postAction(2);
                break;
            case CODE_ERROR: {
                getHost().postAction(2);
                getHost().notifyResult(Notice.BLE_ERROR);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, byte[] data, int rssi) {
        getHost().log("found device " + device.getName() + " rssi " + rssi);
        // A null entry means the matcher did not accept this advertisement, so it is neither
        // recorded nor used to restart.
        DeviceEntry peer = getHostState().createEntry(device, data);
        if (peer != null) {
            getHostDevice().addBleRecord(device, data, rssi, peer);
            scheduleRestart();
        }
    }

    @Override
    public void start() {
        // Cleared before super.start so this run can schedule its own restart.
        scanning = false;
        super.start();
    }
}
